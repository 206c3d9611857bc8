/*
 * Accepts CLIENT_UPLOAD_MEDIA_PROGRESS calls but does nothing with them: execute has an empty
 * body, so every param is ignored, and destory only delegates to the base class.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_UPLOAD_MEDIA_PROGRESS")
public class UploadMediaProgressProtocol extends BaseJsExecutor {

    public UploadMediaProgressProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void execute(String param) {
    }
}
