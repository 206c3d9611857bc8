/*
 * Handles the CLIENT_OPEN_RES call from the page. It parses the JSON message into a Resource, sets
 * the current page URL as its referer, and passes it with the activity and lifecycle owner to
 * ResourceOpener.openWithLoginCheck.
 */
package com.elnoren.mobile.study.home.mainpage.jsprotocal;

import android.app.Activity;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ResourceOpener;

import org.json.JSONObject;

public class ResourceJsProtocol extends BaseJsProtocol {
    public ResourceOpener resourceHelper;
    public LifecycleOwner lifecycleOwner;

    public ResourceJsProtocol(Activity context, LifecycleOwner owner, WebView vWeb) {
        super(context, vWeb);
        this.resourceHelper = new ResourceOpener();
        this.lifecycleOwner = owner;
        this.protocolName = "CLIENT_OPEN_RES";
    }

    @Override
    public void execute(String message) {
        // Returns early when CommonUtils.isFastClick reports a repeat for this protocol name.
        boolean fastClick = CommonUtils.isFastClick(protocolName);
        if (fastClick) {
            return;
        }
        // Any failure is printed and dropped, and nothing is sent back to the page. This includes
        // invalid JSON, a parse error, or a null WebView after destory.
        try {
            JSONObject jsonObject = new JSONObject(message);
            Resource resourceItem = ResourceJsonParser.toResource(jsonObject);
            resourceItem.setReferer(webView.getUrl());
            resourceHelper.openWithLoginCheck(activity, lifecycleOwner, resourceItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
