/*
 * Registers CLIENT_OUTPUT_CHAPTER as a deprecated request that is accepted but does nothing;
 * execute ignores its argument and sends no callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OUTPUT_CHAPTER")
@Deprecated
public class OutputChapterProtocol extends BaseJsExecutor {

    public OutputChapterProtocol(Activity activity, WebClient webviewClient) {
        super(activity, webviewClient);
    }

    @Override
    public void execute(String argument) {
        // 已下线，不做处理
    }
}
