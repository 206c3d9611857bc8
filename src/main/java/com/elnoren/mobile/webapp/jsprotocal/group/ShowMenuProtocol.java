/*
 * Shows a bottom menu built from the page's JSON and reports the chosen entry back.
 * parseAndShowMenu clears the reused menuItems list, turns each object in the "menu" array into a
 * LearnCommMenu with showName, operateType and logoUrl, and passes the list to showMenu. showMenu
 * opens a LearnCommMenuWindow at the bottom, anchored to the currently focused view. On a
 * selection it sends {"operateType": ...} through triggerCallback, and cancelling sends nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;

import com.elnoren.mobile.group.bean.LearnCommMenu;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import ui.bottomoptions.LearnCommMenuWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//显示选择菜单
@Protocol(name = "CLIENT_SHOW_MENU")
public class ShowMenuProtocol extends BaseJsExecutor {
    /**
     * Reused across calls and cleared at the start of each parse, so a menu never carries items
     * from an earlier request.
     */
    private List<Parcelable> menuItems = new ArrayList<>();
    public ShowMenuProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void showMenu(List<Parcelable> menuItems) {
        LearnCommMenuWindow window = new LearnCommMenuWindow();
        window.show(activity, menuItems);
        View root = getActivity().getWindow().getCurrentFocus();
        window.showAtBottom(root);
        window.setOptionsClickListener(new LearnCommMenuWindow.LearnCommOptionsClickListener() {
            @Override
            public void onItemSelected(Parcelable object) {
                try {
                    // Only LearnCommMenu items produce a reply; other Parcelable objects are
                    // ignored.
                    if (object instanceof LearnCommMenu) {
                        LearnCommMenu item = (LearnCommMenu) object;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("operateType", item.getOperateType());
                        triggerCallback(jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void parseAndShowMenu(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            if (menuItems != null && menuItems.size() > 0) {
                menuItems.clear();
            }

            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("menu");
            // Entries that are not JSON objects are skipped, and missing fields default to empty
            // strings.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject current = jsonArray.optJSONObject(i);
                    if (current != null) {
                        LearnCommMenu learnCommMenu = new LearnCommMenu();
                        String showName = current.optString("showName", "");
                        learnCommMenu.setShowName(showName);
                        String operateType = current.optString("operateType", "");
                        learnCommMenu.setOperateType(operateType);
                        String logoUrl = current.optString("logoUrl", "");
                        learnCommMenu.setLogoUrl(logoUrl);
                        menuItems.add(learnCommMenu);
                    }
                }
            }
            // An absent or empty menu array shows nothing and sends no callback.
            if (menuItems != null && menuItems.size() > 0) {
                showMenu(menuItems);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String paramsJson) {
        parseAndShowMenu(paramsJson);
    }
}
