/*
 * Base for web-page bridge commands: a subclass names its protocol with @Protocol,
 * matchesProtocolName tells whether a page's protocol name is this executor's, and execute runs
 * the command with the page's value. Replies go back to the page through triggerCallback or
 * triggerJsBridge, which evaluate a jsBridge.trigger call in the WebClient. Launches through
 * startActivityForResult2 or startFragmentForResult record their request codes in
 * pendingRequestCodes, so handleActivityResult forwards only those results to onActivityResult.
 * After destory the activity and client are null and bridge calls are skipped.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.launch.FragmentIntents;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.WebViewerView;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseJsExecutor implements JsExecutor {
    /**
     * getRequestCode returns one past this value, 257, for a name it has already handed out.
     */
    public static final int MAX_REQUEST_CODE = 256;

    public Activity activity;
    public WebClient webClient;
    public String protocolName = "";
    /**
     * Names registered through getRequestCode; a name's code is its 1-based position at
     * registration.
     */
    public ArrayList<String> requestNames = new ArrayList<String>();
    public View rootView;
    public WebViewerView webAppListener;

    public WebViewerParams params;
    /**
     * Request codes of launches still waiting for a result; a code launched twice is stored twice,
     * and each consumed result removes one entry.
     */
    public List<Integer> pendingRequestCodes = new ArrayList<>();

    public WebAppViewerFragment fragment;

    public void startActivity2(Intent intent) {
        FragmentIntents.startFragmentActivity(activity,intent);
    }

    public void startActivityForResult2(Intent intent,int requestCode) {
        if (intent == null) return;
        // Recorded before launching so handleActivityResult recognizes the result when it arrives;
        // a null intent records nothing.
        pendingRequestCodes.add(requestCode);
        FragmentIntents.startFragmentActivityForResult(activity,intent,requestCode);
    }


    public BaseJsExecutor(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;

        // Reads @Protocol from the concrete subclass, so each executor gets its name from its own
        // annotation; without one the name stays empty.
        Protocol protocol = getClass().getAnnotation(Protocol.class);
        if (protocol != null) {
            protocolName = protocol.name();
        }
    }

    @Override
    public boolean matchesProtocolName(String inProtocolName) {
        // Empty names never match, even two empty ones, so an executor without a protocol name
        // accepts no command.
        if (TextUtils.isEmpty(getProtocolName()) || TextUtils.isEmpty(inProtocolName)) {
            return false;
        }
        return getProtocolName().equals(inProtocolName);
    }

    public boolean isAvailable() {
        return true;
    }

    public int getRequestCode(String name) {
        for (String requestName : requestNames) {
            // Example: registering "a" then "b" gives 1 and 2; asking for "a" again returns 257
            // and adds nothing.
            if (name.equals(requestName)) {
                return MAX_REQUEST_CODE + 1;
            }
        }
        requestNames.add(name);
        return requestNames.size();
    }

    @Override
    public void destory() {
        // With these cleared, later triggerJsBridge calls do nothing.
        activity = null;
        webClient = null;
    }

    public Activity getActivity() {
        return activity;
    }

    public WebAppViewerFragment getFragment() {
        return fragment;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onPause() {

    }

    @Override
    public abstract void execute(String value);

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only codes this executor launched are consumed; any other code returns false and is not
        // forwarded to onActivityResult.
        for (int req : pendingRequestCodes) {
            if (req == requestCode) {
                // Boxing makes List.remove drop the matching value rather than the element at that
                // index; returning right after keeps the loop from continuing over the changed
                // list.
                pendingRequestCodes.remove(Integer.valueOf(requestCode));
                onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }


    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
    }

    public void triggerCallback(String res) {
        // Replies under this executor's own protocol name.
        triggerJsBridge(getProtocolName(), res);
    }

    public void triggerJsBridge(String jsBridgeAction, String param) {
        // The action is quoted but param is inserted as-is, so it must already be JavaScript such
        // as JSON text; action X with {"a":1} gives jsBridge.trigger('X', {"a":1}).
        String js = String.format("jsBridge.trigger('%s', %s)", jsBridgeAction, param);
        if (webClient != null) {
            LogFacade.createWriter().log(jsBridgeAction);
            webClient.evaluateJs(js);
        }
    }

    public void setFragment(WebAppViewerFragment fragment) {
        this.fragment = fragment;
        if (fragment != null) {
            // The fragment's root view replaces rootView; a null fragment leaves the previous
            // rootView in place.
            setRootView(fragment.getRootView());
        }
    }

    public void setProtocolName(String mProtocalName) {
        // Replaces the annotation's name, changing both matching and the name triggerCallback
        // replies under.
        this.protocolName = mProtocalName;
    }

    public void setRootView(View view) {
        rootView = view;
    }

    public void setWebAppListener(WebViewerView listener) {
        this.webAppListener = listener;
    }


    public void setParams(WebViewerParams params) {
        this.params = params;
    }


    public void startFragmentForResult(Intent intent, int requestCode) {
        if (intent == null) return;

        pendingRequestCodes.add(requestCode);
        // Requires setFragment to have been called first; the fragment receives the result.
        getFragment().startActivityForResult(intent, requestCode);
    }

}
