package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.chat.ChatCourseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat of a course's class ("chatCourseInfo" extra). While it is open, chatCourseInfo holds
 * the class shown, so the screens opened from it (tasks, attachments) know which class they serve.
 */
public class CourseChatActivity extends ChattingActivity {

    /** The class of the course chat that is open, or null. */
    public static ChatCourseInfo chatCourseInfo;

    /** Class ids already looked up, by course id. */
    public static final Map<String, String> courseClazzMap = new HashMap<>();

    public static void launchCourseChat(Context context, Intent intent) {
        if (!CourseChatActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent.setClass(context, CourseChatActivity.class);
        }
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private ChatCourseInfo shownCourse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        shownCourse = getIntent().getParcelableExtra("chatCourseInfo");
        chatCourseInfo = shownCourse;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shownCourse != null) {
            chatCourseInfo = shownCourse;
        }
    }

    @Override
    public void onDestroy() {
        if (chatCourseInfo == shownCourse) {
            chatCourseInfo = null;
        }
        super.onDestroy();
    }
}
