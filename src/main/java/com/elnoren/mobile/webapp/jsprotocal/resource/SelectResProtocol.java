/*
 * Opens the resource selector and sends the chosen resources back to the page. execute builds an
 * intent from the JSON argument, registers listener with the ResourceSelectionManager singleton
 * and starts the activity. When the user picks resources, the listener sends them as a Gson JSON
 * string under selectInfo through triggerJsBridge. destory clears both the field and the
 * singleton's callback. A blank argument opens plain local selection; otherwise the catalog ids,
 * suffix labels, single-select flag and empty-folder flag from the argument shape the selector.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跳转到资源选择器
 */
@Protocol(name = "CLIENT_SELECT_RES")
public class SelectResProtocol extends BaseJsExecutor {

    /**
     * Last ignoreEmptyFolder value read from the argument; any nonzero value is passed to
     * buildIntent as true.
     */
    public int ignoreEmptyFolder;
    /**
     * Registered on the shared manager by execute; a null or empty selection sends nothing to the
     * page.
     */
    public ResourceSelectionManager.ResourceSelectorCallback listener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> mSelectedResource) {
            if (mSelectedResource != null && !mSelectedResource.isEmpty()) {
                List<Resource> returnList = new ArrayList<>();
                returnList.addAll(mSelectedResource);
                try {
                    String result = GsonHolder.gson().toJson(returnList);
                    JSONObject jsonObject = new JSONObject();
                    // selectInfo holds the resource array as a JSON string rather than a nested
                    // array, so the page has to parse it a second time.
                    jsonObject.put("selectInfo", result);
                    triggerJsBridge("CLIENT_SELECT_RES", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public SelectResProtocol(Activity activity, WebClient webviewClient) {
        super(activity, webviewClient);
    }

    @Override
    public void destory() {
        // The singleton is reset too so it no longer holds this protocol's listener once the page
        // is torn down.
        listener = null;
        ResourceSelectionManager.getInstance().setSelectorCallback(null);
        super.destory();
    }

    @Override
    public void execute(String argument) {
        try {
            Intent intent;
            if (StringUtils3.isBlank(argument)) {
                // With no argument, the selector opens in local-select mode with no catalog or
                // suffix filters.
                intent = ResourceSelectorFragment.buildIntent(activity,
                        ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(), false);
            } else {
                List<String> catalogIds = new ArrayList<>();
                List<String> lables = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(argument);
                //单选
                int enableSingleSelctedEvent = jsonObject.optInt("enableSingleSelctedEvent", 0);
                JSONArray cataidList = jsonObject.optJSONArray("cataidList");
                if (cataidList != null) {
                    for (int i = 0; i < cataidList.length(); i++) {
                        JSONObject cataInfo = cataidList.optJSONObject(i);
                        String cataid = cataInfo.optString("cataid");
                        // 100000017 is skipped here and appended once below, so it ends up last
                        // and appears only once; for example, cataidList [A, 100000017, B] gives
                        // [A, B, 100000017].
                        if (!StringUtils3.isEqual(cataid, "100000017"))
                            catalogIds.add(cataid);
                    }
                }
                catalogIds.add("100000017");
                JSONArray suffixList = jsonObject.optJSONArray("suffixList");
                if (suffixList != null) {
                    for (int i = 0; i < suffixList.length(); i++) {
                        JSONObject suffixInfo = suffixList.optJSONObject(i);
                        String suffix = suffixInfo.optString("suffix");
                        lables.add(suffix);
                    }
                }
                // Any suffix forces catalog 100000019 into the list when the page did not send it;
                // with no suffixes, it is present only if the page listed it.
                if (lables.size() > 0 && !catalogIds.contains("100000019")) {
                    catalogIds.add("100000019");
                }

                ignoreEmptyFolder = jsonObject.optInt("ignoreEmptyFolder", 0);
                boolean canIgnoreEmptyFolder = ignoreEmptyFolder != 0;

                intent = ResourceSelectorFragment.buildIntent(
                        activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, catalogIds
                        , lables, enableSingleSelctedEvent, canIgnoreEmptyFolder);
            }

            // The callback is set before the screen starts, so a selection has a receiver as soon
            // as the selector is up.
            ResourceSelectionManager.getInstance().setSelectorCallback(listener);
            activity.startActivity(intent);

        } catch (Exception e) {
            // Any parse error is printed and the selector does not open.
            e.printStackTrace();
        }
    }

}
