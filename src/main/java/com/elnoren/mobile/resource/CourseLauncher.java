package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.course.ui.MyCourseActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;

import app.util4.CommonUtils2;
import web.launcher.WebBridgeManager;

import org.json.JSONObject;

public class CourseLauncher {

    public static final int FROM_DEFAULT = 0;
    public static final int FROM_CHAT = 1;

    public static void openCourse(Context context, int comeFrom) {
        if (AccountManager.getInstance().hasValidUnit()) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.buildCoursesUrl());
            params.setTitle("课程");
            params.setUseClientTool(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            String url = AccountManager.getInstance().getWebCourseUrl2(
                    AccountManager.getInstance().getAccount().getFid());
            if (CommonUtils2.isNotBlank(url)) {
                WebLink webLink = new WebLink();
                webLink.setUrl(url).setToolbarType(2).setTitle("课程");
                WebBridgeManager.getInstance().getHandler().open(context, webLink);
            } else {
                Intent intent = new Intent(context, MyCourseActivity.class);
                Bundle args = new Bundle();
                args.putInt("toolBar", 1);
                args.putInt("mode", 26928);
                intent.putExtras(args);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }

    public static void openChatCourse(Context context, int comeFrom, ChatCourseInfo chatCourseInfo) {
        if (AccountManager.getInstance().hasValidUnit()) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.buildCoursesUrl());
            params.setTitle("课程");
            params.setUseClientTool(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            String url = AccountManager.getInstance().getWebCourseUrl2(
                    AccountManager.getInstance().getAccount().getFid());
            if (CommonUtils2.isNotBlank(url)) {
                WebLink webLink = new WebLink();
                webLink.setUrl(url).setToolbarType(2).setTitle("课程");
                WebBridgeManager.getInstance().getHandler().open(context, webLink);
            } else {
                Intent intent = new Intent(context, MyCourseActivity.class);
                Bundle args = new Bundle();
                args.putInt("toolBar", 1);
                args.putInt("mode", 26928);
                args.putInt("comeFrom", comeFrom);
                args.putParcelable("chatCourse", chatCourseInfo);
                if (chatCourseInfo.isTeacher()) {
                    args.putInt("showMode", 1);
                } else {
                    args.putInt("showMode", 2);
                }
                intent.putExtras(args);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }

    public static int getRole(Resource resource) {
        int role = 0;
        try {
            role = new JSONObject(resource.getContent()).optInt("role");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return role;
    }
}
