/*
 * Starts the recording notification service when a context attaches and stops it on detach, doing
 * neither while notifications are disabled for that context.
 */
package com.elnoren.mobile.librarys.common;

import android.content.Context;
import android.content.Intent;

import app.callbacks.ContextHook;

import com.elnoren.mobile.note.service.RecordNotificationService;
import com.gartetor.util.ImageLoader2;

public class RecordNotificationController implements ContextHook {

    @Override
    public void onAttachContext(Context context) {
        if (ImageLoader2.isNotificationDisabled(context)) {
            return;
        }
        // Uses an explicit Intent for the service class; stopService with an equal Intent stops
        // that same service.
        context.startService(new Intent(context, RecordNotificationService.class));
    }

    @Override
    public void onDetachContext(Context context) {
        if (ImageLoader2.isNotificationDisabled(context)) {
            return;
        }
        context.stopService(new Intent(context, RecordNotificationService.class));
    }
}
