package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/** Short toasts grouped by a tag: a new toast of a tag replaces the one of that tag still showing. */
public class DismissListener {
    private static final Map<String, Toast> SHOWING = new HashMap<>();

    public static void show(Context context, String message, String tag) {
        if (context == null || StringUtils3.isEmpty(message)) return;
        Toast previous = SHOWING.remove(tag);
        if (previous != null) previous.cancel();
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        SHOWING.put(tag, toast);
        toast.show();
    }
}
