/*
 * Handles the page's "CLIENT_OPEN_RES" call. Repeated calls that `isFastClick` flags, keyed by
 * protocol name, are dropped. Otherwise the JSON arguments become a `Resource`, tagged with the
 * current page URL as its referer, which is then opened with a login check using the fragment's
 * context. Any exception is caught and printed.
 */
package app.webbridge;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * 打开资源
 */
@Protocol(name = "CLIENT_OPEN_RES")
public class OpenResourceProtocol extends BaseJsExecutor {

    /**
     * One opener is created per executor and reused for every call.
     */
    public ResourceOpener resourceOpener = new ResourceOpener();

    public OpenResourceProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void execute(String args) {
        // A call that `isFastClick` flags for this protocol name is dropped without any reply to
        // the page.
        if (CommonUtils.isFastClick(protocolName)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(args);
            Resource resource = ResourceJsonParser.toResource(json);
            // The referer is the URL the web view shows at call time, so the opened resource sees
            // which page launched it.
            resource.setReferer(webClient.getWebView().getUrl());
            resourceOpener.openWithLoginCheck(getFragment().getContext(), getFragment(), resource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
