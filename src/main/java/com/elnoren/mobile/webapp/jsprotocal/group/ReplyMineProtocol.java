/*
 * Handles CLIENT_REPLY_MINE by opening ReplyMeAndMyReplyActivity with its top bar shown. The
 * page's params are ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * 描述:打开我的回复、回复我的列表
 *
 */
@Protocol(name = "CLIENT_REPLY_MINE")
public class ReplyMineProtocol extends BaseJsExecutor {
    public ReplyMineProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 打开我的回复、回复我的列表
     *
     */
    public final void openReplyMine() {
        // isShowTopBar goes in directly as an intent extra, not inside a bundle.
        Intent intent = new Intent(activity, ReplyMeAndMyReplyActivity.class);
        intent.putExtra("isShowTopBar", true);
        activity.startActivity(intent);
    }

    @Override
    public void execute(String params) {
        // params is never read, so even empty or null input opens the screen.
        openReplyMine();
    }

}
