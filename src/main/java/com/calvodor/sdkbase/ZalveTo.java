package com.calvodor.sdkbase;

import android.content.Context;

import com.calvodor.sdkbase.impl.ZalveToImpl;
import com.calvodor.sdkbase.interfaces.InitCallBack;

import org.apache.http.HttpHost;

/**
 * The SDK's front door: sign-in (init), the signed-in account and limits, and the requests of the
 * chat and call services. Everything is kept by ZalveToImpl; a request is sent with the session and
 * the number of the service that asked for it ("ptype").
 */
public class ZalveTo {

    /** Service numbers sent as "ptype" with each request. */
    public static final int REQUEST_TYPE_CHAT = 1;
    public static final int REQUEST_TYPE_AV = 2;
    public static final int REQUEST_TYPE_MULTI_VOICE = 3;

    /** Hears the messages of one message kind, registered by ZalveToImpl.setMessageCallBack. */
    public interface MessageCallBack {
        /** One message of the account (a JSON object with its "type"), pushed or fetched. */
        void onReceivedMessage(String message);
    }

    public static void init(Context context, String userName, String pwd, InitCallBack callBack) {
        ZalveToImpl.init(context, userName, pwd, callBack);
    }

    public static void setRootHost(String rootHost, int rootPort) {
        ZalveToImpl.setRootHost(rootHost, rootPort);
    }

    public static void setDebugMode(boolean isShow) {
        ZalveToImpl.setDebugMode(isShow);
    }

    public static boolean isSDKInitSuccess() {
        return ZalveToImpl.isSDKInitSuccess();
    }

    public static Context getContext() {
        return ZalveToImpl.context;
    }

    public static HttpHost getAPIHost() {
        return ZalveToImpl.getAPIHost();
    }

    public static String getUserName() {
        return ZalveToImpl.getUserName();
    }

    public static String getPwd() {
        return ZalveToImpl.getPwd();
    }

    public static String getUid() {
        return ZalveToImpl.getUid();
    }

    public static String notificationDisplayName() {
        return ZalveToImpl.notificationDisplayName();
    }

    public static int getAudioMmsMaxDuration() {
        return ZalveToImpl.getAudioMmsMaxDuration();
    }

    public static int getMaxNumOfCreateGroups() {
        return ZalveToImpl.getMaxNumOfCreateGroups();
    }

    public static int getMaxNumOfGroupUsers() {
        return ZalveToImpl.getMaxNumOfGroupUsers();
    }

    public static long getMediaMmsMaxSize() {
        return ZalveToImpl.getMediaMmsMaxSize();
    }

    /** Sends a chat request; its answer reaches the request's own callback. */
    public static void chatRequest(Request request) {
        ZalveToImpl.zalveToHttpKit.realRequest(request, REQUEST_TYPE_CHAT);
    }

    /** Sends a chat request on the calling thread and returns its result. */
    public static Result directChatRequest(Request request) {
        return ZalveToImpl.zalveToHttpKit.directChatRequest(request, REQUEST_TYPE_CHAT);
    }

    public static void avRequest(Request request) {
        ZalveToImpl.zalveToHttpKit.realRequest(request, REQUEST_TYPE_AV);
    }

    public static void multiVoiceRequest(Request request) {
        ZalveToImpl.zalveToHttpKit.realRequest(request, REQUEST_TYPE_MULTI_VOICE);
    }
}
