package com.elnoren.mobile.meeting;

import android.content.Context;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;

import app.storage.ClipboardHelper;

/**
 * Actions of the meeting screen on the meeting's share link.
 */
public class MeetingConfig {

    /**
     * Puts the link on the clipboard and says so.
     */
    public static void copyLink(Context context, String url) {
        ClipboardHelper.create(context).setText(url);
        CxToast.makeText(context, context.getString(R.string.forward_link_copied)).show();
    }
}
