/*
 * Bridges a web page's request to pick lesson members to a native picker screen, then sends the
 * chosen people back to the page. execute parses the page's JSON, keeps fromtype and isSelectedAll
 * in fields, and launches the picker with any preselected ids. onActivityResult later reads the
 * picker's result and builds the reply. fromType is held in a field between the two calls, so
 * execute must run before the result arrives for the reply to echo it.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.conferencesw.ChooseLessonMemberActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CHOOSE_KETANGUSERS")
public class ChooseKetangUsers extends BaseJsExecutor {

    /**
     * onActivityResult compares against this code to recognise the picker's result; results with
     * any other code are ignored here.
     */
    public final int choosePersonRequestCode = 1011;

    public ChooseKetangUsers(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Set by execute from the page's "fromtype" and echoed back unchanged in the reply, so the
     * page can match the selection to its request.
     */
    public String fromType;
    /**
     * Passed to the picker as its starting isSelectedAll value; the reply uses the flag the picker
     * returns, not this field.
     */
    public int selectedAll;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first so base handling still happens for every request code, not
        // only the picker's.
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for this request code produces a reply. Cancelling, a null
        // intent, a missing selection or an empty person list each return early, so the page then
        // receives no callback at all.
        if (requestCode == choosePersonRequestCode && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            SelPersonInfo selPersonInfo = data.getParcelableExtra("selPersonInfo");
            int isSelectedAll = data.getIntExtra("isSelectedAll", 0);
            if (selPersonInfo == null) return;
            List<ContactPersonInfo> contactPersonInfos = selPersonInfo.getPersonList(0);
            if (contactPersonInfos == null || contactPersonInfos.isEmpty()) return;
            JSONArray jsonArray = new JSONArray();
            // Each person becomes an object with puid, name and pic. If building one person's
            // object throws, the error is logged and that person is left out, so the array can be
            // shorter than the list.
            for (ContactPersonInfo contactPersonInfo : contactPersonInfos) {
                JSONObject itemObj = new JSONObject();
                try {
                    itemObj.put("puid", contactPersonInfo.getPuid());
                    itemObj.put("name", contactPersonInfo.getName());
                    itemObj.put("pic", contactPersonInfo.getPic());
                    jsonArray.put(itemObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reply shape:
            // {"personList":[{"puid":"7","name":"A","pic":"..."}],"fromtype":"x","isSelectedAll":1}.
            // isSelectedAll is 0 when the picker did not return it.
            JSONObject callbackData = new JSONObject();
            try {
                callbackData.put("personList", jsonArray);
                callbackData.put("fromtype", fromType);
                callbackData.put("isSelectedAll", isSelectedAll);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            triggerJsBridge("CLIENT_CHOOSE_KETANGUSERS", callbackData.toString());
        }

    }

    @Override
    public void execute(String value) {
        // A null or empty value does nothing. Malformed JSON is caught and logged, so the picker
        // does not open.
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                // Missing keys give "" for fromtype and 0 for isSelectedAll.
                fromType = jsonObject.optString("fromtype");
                selectedAll = jsonObject.optInt("isSelectedAll");
                ArrayList<String> selPuids = new ArrayList<>();
                // optJSONArray returns null when "userIds" is missing or not an array, so the
                // picker then opens with no preselected users.
                JSONArray userIds = jsonObject.optJSONArray("userIds");
                if (userIds != null) {
                    for (int i = 0; i < userIds.length(); i++) {
                        String userId = userIds.optString(i);
                        // Blank ids are dropped, so the picker receives only non-empty ids.
                        if (!TextUtils.isEmpty(userId)) {
                            selPuids.add(userId);
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("choiceModel", true);
                bundle.putInt("isSelectedAll", selectedAll);
                bundle.putStringArrayList("selPuids", selPuids);
                Intent intent = new Intent(activity, ChooseLessonMemberActivity.class);
                intent.putExtras(bundle);
                // The result comes back to onActivityResult under choosePersonRequestCode.
                startFragmentForResult(intent, choosePersonRequestCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
