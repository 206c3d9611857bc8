/*
 * Base for native handlers that web-page JavaScript calls by protocol name. A subclass sets
 * protocolName, matchesProtocolName selects it for an incoming name, and the subclass's execute
 * handles the message. Replies are built as jsBridge.trigger calls that evaluateJs runs in the
 * held WebView. After destory clears the activity and WebView, those calls do nothing. Registered
 * activity ids and pending request codes let handleActivityResult forward only the results this
 * handler is waiting for.
 */
package com.elnoren.mobile.study.home.mainpage.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.webapp.jsprotocal.JsExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地协议的基类
 */
public abstract class BaseJsProtocol implements JsExecutor {

    /**
     * registerActivity returns 256 | 1 = 257 when an id is already registered.
     */
    public static final int REQUEST_CODE_BASE = 256;
    public Activity activity;
    public WebView webView;
    public String protocolName = "";
    public ArrayList<String> registeredActivities = new ArrayList<String>();//注册activity的唯一标识
    /**
     * Request codes awaited by this handler. handleActivityResult removes one entry per matching
     * result.
     */
    public List<Integer> pendingRequestCodes = new ArrayList<Integer>();

    /**
     * 默认为true,子类可根据需求覆写此方法
     */
    public boolean isSupported() {
        return true;
    }

    public BaseJsProtocol(Activity context, WebView vWeb) {
        activity = context;
        webView = vWeb;
    }

    @Override
    public boolean matchesProtocolName(String protocalName) {
        // Returns false when either name is null or empty, so an unnamed handler never matches
        // anything, not even an empty name.
        if (TextUtils.isEmpty(getProtocolName()) || TextUtils.isEmpty(
                protocalName)) {
            return false;
        }
        return getProtocolName().equals(protocalName);
    }

    public void evaluateJs(String jsCode) {
        // Passes a null callback to evaluateJavascript, so any value the script returns is
        // discarded.
        String js = "javascript:" + jsCode;
        if (webView != null) {
            webView.evaluateJavascript(js, null);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public void destory() {
        this.activity = null;
        this.webView = null;
    }

    /**
     * @param strIdenticalID 唯一标识符
     * @return 注册需要的index, 如果当前activity已经注册, 返回一个定义好的特殊值
     */
    public int registerActivity(String strIdenticalID) {
        // Linear search. A new id gets the list size after it is added: the first id gets 1 and
        // the second gets 2. A repeated id gets 257.
        for (String strID : registeredActivities) {
            if (strIdenticalID.equals(strID)) {
                return REQUEST_CODE_BASE | 0x01;
            }
        }
        registeredActivities.add(strIdenticalID);
        return registeredActivities.size();
    }

    /**
     * 发送消息
     */
    public void sendMessage(String message) {
        triggerCallback(getProtocolName(), message);
    }

    public void triggerCallback(String eventName, String paramJson) {
        // paramJson is inserted unquoted, so it must already be a JavaScript expression. For
        // example, event "X" with {"a":1} gives jsBridge.trigger('X', {"a":1}).
        String js = String.format("jsBridge.trigger('%s', %s)", eventName, paramJson);

        if (webView != null) {
            // Logs only when a WebView is still held, so nothing is logged after destory.
            LogFacade.createWriter().log(eventName);
            evaluateJs(js);
        }
    }

    public void triggerEvent(String eventName) {
        // Triggers the event with no argument. evaluateJs does nothing when the WebView is null.
        String js = String.format("jsBridge.trigger('%s')", eventName);

        evaluateJs(js);
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String mProtocalName) {
        this.protocolName = mProtocalName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first matching code is removed. With codes [5, 5], two results for 5 are needed
        // to empty the list.
        Iterator<Integer> iterator = pendingRequestCodes.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().intValue() == requestCode) {
                iterator.remove();
                onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }

}
