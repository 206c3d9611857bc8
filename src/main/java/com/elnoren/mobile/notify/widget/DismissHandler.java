/*
 * On a message whose what is 20, calls slideOut on its FloatingNoticeManager; any other message is
 * ignored.
 */
package com.elnoren.mobile.notify.widget;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

public class DismissHandler extends Handler {
    final private FloatingNoticeManager manager;

    DismissHandler(@NonNull FloatingNoticeManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (msg.what == 20) {
            manager.slideOut();
        }
    }
}
