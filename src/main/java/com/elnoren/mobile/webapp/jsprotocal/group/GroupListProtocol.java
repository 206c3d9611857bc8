/*
 * Handles CLIENT_OPEN_GROUPLIST by choosing one of three screens from the "listType" field. 1
 * opens the group category fragment inside ContainerFragmentActivity. 2 opens the group market
 * page in GroupInSupermaketActivity through WebViewerParams. Any other value opens
 * GroupListActivity and passes on the "showGroupPlaza" flag. The two open methods only build
 * intents; execute is what chooses between them.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.GroupInSupermaketActivity;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.GroupCategoryFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_GROUPLIST")
public class GroupListProtocol extends BaseJsExecutor {

    public GroupListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * A GroupCate is built with a fixed name and ispublic 0, then serialized into a bundle under
     * "cate". That bundle goes in as one "data" extra rather than being spread as extras, so the
     * receiving side must read it from "data".
     */
    public final void openGroupCategory() {
        GroupCate cate = new GroupCate();
        cate.setCateName("小组");
        cate.setIspublic(0);
        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        intent.putExtra("class", GroupCategoryFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTopBar", true);
        bundle.putSerializable("cate", cate);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    /**
     * The params object is parcelled under "webViewerParams" and added with putExtras, so it
     * arrives as a top-level extra.
     */
    public final void openGroupMarket(WebViewerParams webViewerParams) {
        Intent intent = new Intent(getActivity(), GroupInSupermaketActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void execute(String params) {
        // There is no empty check here: null or malformed params throw inside the try and are only
        // printed.
        try {
            JSONObject jObject = new JSONObject(params);
            // A missing listType defaults to 0, which falls to the last branch and opens
            // GroupListActivity.
            int listType = jObject.optInt("listType", 0);
            int showGroupPlaza = jObject.optInt("showGroupPlaza", 0);//是否显示小组广场信息(0：不显示，1：显示)【默认0】

            if (listType == 1) {
                openGroupCategory();
            } else if (listType == 2) {
                // The web viewer is set up with fixed values: load type 1, toolbar type 2 and the
                // title "小组".
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setLoadType(1);
                webViewerParams.setTitle("小组");
                webViewerParams.setUrl("https://group.example/app/circle/market");
                webViewerParams.setToolbarType(2);
                openGroupMarket(webViewerParams);
            } else {
                Intent intent = new Intent(activity, GroupListActivity.class);
                // showGroupPlaza is passed through as given, with 0 when absent.
                intent.putExtra("showGroupPlaza", showGroupPlaza);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
