/*
 * Shows a bottom option sheet described by a web page and relays the chosen entry back to it.
 * showActionSheet turns the JSON items into BottomItem entries and can tint the selected entry. It
 * then shows the window at the bottom of rootView. When the user selects an entry, it passes that
 * item's option string to webClient.executeOption. Title clicks and cancel do nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;

import app.util4.CommonUtils2;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import ui.bottomoptions.BottomOptionsWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5弹窗
 */
@Protocol(name = "CLIENT_ALERT_ACTION_SHEET")
public class ActionSheetProtocol extends BaseJsExecutor {
    public ActionSheetProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void showActionSheet(final String args) {
        if (CommonUtils2.isBlank(args)) return;
        try {
            JSONObject jsonObject = new JSONObject(args);
            // A missing selectedIndex gives -1. Highlighting and the selected state only apply
            // when the index is 0 or greater.
            int selectIndex = jsonObject.optInt("selectedIndex", -1);
            String title = jsonObject.optString("title");
            String selectedColor = jsonObject.optString("selectedColor", "");

            List<BottomItem> bottomItemList = new ArrayList<>();
            // Missing or empty items still show the window, just with no entries. For each item,
            // menu becomes the visible text and option becomes the script that runs when it is
            // chosen.
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            if (null != jsonArray && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = (JSONObject) jsonArray.get(i);
                    BottomItem bottomItem = new BottomItem();
                    bottomItem.setTitle(itemObject.optString("menu"));
                    bottomItem.setOption(itemObject.optString("option"));
                    bottomItemList.add(bottomItem);
                }
            }
            BottomOptionsWindow window = new BottomOptionsWindow();
            if (CommonUtils2.isNotBlank(selectedColor)) {
                try {
                    // Every "0x" is removed and the rest is parsed as hex. For example, "0x3A8BFF"
                    // becomes 0x3A8BFF, and OR-ing 0xFF000000 gives 0xFF3A8BFF, forcing the top
                    // byte to FF. A value the parser rejects, such as one starting with "#", is
                    // printed and the window keeps its own select color.
                    String text = selectedColor.replace("0x", "").trim();
                    int selectColor = Integer.parseInt(text.toUpperCase(), 16);
                    window.setSelectColor(selectColor | 0xFF000000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The last argument turns on selection display only when a non-negative index was
            // supplied. The same check guards selectPosition after the window is shown, so a
            // missing selectedIndex selects nothing.
            window.setupWindow(getActivity(), bottomItemList, title, selectIndex >= 0);
            window.showAtBottom(rootView);
            if (selectIndex >= 0) {
                window.selectPosition(selectIndex);
            }
            window.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsSelectListener() {
                @Override
                public void onTitleClick(String title) {
                }

                @Override
                public void onItemSelected(BottomItem item) {
                    // An item whose option is blank can be tapped without any effect on the page.
                    if (CommonUtils2.isNotBlank(item.getOption())) {
                        //调用js回调
                        webClient.executeOption(item.getOption());
                    }
                }

                @Override
                public void onCancel() {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String key) {
        showActionSheet(key);
    }
}
