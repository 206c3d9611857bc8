/*
 * Opens an attachment described by the JSON param: the string is mapped to an Attachment with
 * JsonUtils and handed to AttachmentOpener with the current activity.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;

import app.json.JsonUtils;
import attachment2.AttachmentOpener;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

@Protocol(name = "CLIENT_OPEN_ATTACHMENT")
public class OpenAttachmentProtocol extends BaseJsExecutor {

    public OpenAttachmentProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void openAttachment(String attachmentJson) {
        if (StringUtils3.isEmpty(attachmentJson)) {
            return;
        }
        Attachment attachment = JsonUtils.fromJson(attachmentJson, Attachment.class);
        // A null mapping result opens nothing; an empty param has already returned above.
        if (attachment != null) {
            AttachmentOpener.openAttachment(activity, attachment);
        }
    }

    @Override
    public void execute(String param) {
        this.openAttachment(param);
    }
}
