/*
 * Opens ChooseContactsPersonnelActivity so a web page can pick people, departments or chat groups
 * from an organisation structure, optionally preselected, and returns the choice as JSON. execute
 * parses the request and calls startStructureChooser. That method turns integer flags and id lists
 * into a Bundle plus the shared ContactSelectionCache, then starts the picker from the fragment.
 * onActivityResult matches the request code, converts the returned people, departments and chat
 * groups through Gson, and passes one JSON object to triggerJsBridge.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.content.GsonHolder;
import selection.ContactSelectionCache;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择组织架构
 */
@Protocol(name = "CLIENT_CHOOSE_STRUCTURE")
public class ChooseStructureProtocol extends BaseJsExecutor {
    /**
     * onActivityResult uses these codes to tell the results apart. The launch here always uses
     * CHOOSE_CONTACT_REQUEST.
     */
    public static final int CHOOSE_CONTACT_REQUEST = 0xff32;
    public static final int CHOOSE_DEPT_REQUEST = 0xff33;

    public ChooseStructureProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void startStructureChooser(final JSONObject jsonObject) {
        Intent mIntent = new Intent(activity, ChooseContactsPersonnelActivity.class);
        Bundle mBundle = new Bundle();
        // Here the flags arrive as ints, and multiple and chooseDept count only when exactly 1.
        // Any other value, such as 2 or -1, acts like 0.
        int multiple = jsonObject.optInt("multiple", 0);
        int chooseDept = jsonObject.optInt("chooseDept", 0);
        int isShowSelAll = jsonObject.optInt("isShowSelAll", 0);

        int multiplePara = 0;
        if (multiple == 1) {
            multiplePara = multiple;
        }
        int chooseDeptPara = 0;
        if (chooseDept == 1) {
            chooseDeptPara = chooseDept;
        }
        // The shared cache is reset first so the result fallback cannot return an earlier
        // selection. It is overwritten below only if userIds yields at least one entry.
        ContactSelectionCache.setSelectedItems(new ArrayList<ContactPersonInfo>());
        ArrayList<ContactsDepartmentInfo> list = new ArrayList<>();
        mBundle.putParcelableArrayList("selectedDeptItems", list);
        mBundle.putInt("NEWJSP", 1);
        int deptType = jsonObject.optInt("deptType", 0);
        int functionalDept = jsonObject.optInt("functionalDept", 0);

        // Each userIds entry becomes a ContactPersonInfo with only its puid set. Non-numeric
        // entries become 0, so ["7", "a"] gives puids "7" and "0".
        JSONArray userIds = jsonObject.optJSONArray("userIds");
        ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
        if (userIds != null) {
            for (int i = 0; i < userIds.length(); i++) {
                int userId = userIds.optInt(i);
                ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                contactPersonInfo.setPuid("" + userId);
                selectedItems.add(contactPersonInfo);
            }
        }
        if (selectedItems.size() > 0) {
            ContactSelectionCache.setSelectedItems(selectedItems);
        }

        // chatIds become ConversationInfo ids the same way. The list is null when the key is
        // absent and is attached only when non-empty.
        JSONArray conversationIds = jsonObject.optJSONArray("chatIds");
        ArrayList<ConversationInfo> conversationInfos = null;
        if (conversationIds != null) {
            conversationInfos = new ArrayList<>();
            for (int i = 0; i < conversationIds.length(); i++) {
                int conversationId = conversationIds.optInt(i);
                ConversationInfo conversationInfo = new ConversationInfo();
                conversationInfo.setId("" + conversationId);
                conversationInfos.add(conversationInfo);
            }
        }

        // Defaults when absent are showChatGroup 0, chooseChatGroup 0 and choosePerson 1.
        int showChatGroup = jsonObject.optInt("showChatGroup", 0);
        int chooseChatGroup = jsonObject.optInt("chooseChatGroup", 0);
        int choosePerson = jsonObject.optInt("choosePerson", 1);

        // deptType 1 or 2 allows only people. Any other value, including the default 0, sets
        // onlyChoicePerson to false and adds no select type.
        if (deptType == 2 || deptType == 1) {//只能选人
            mBundle.putBoolean("onlyChoicePerson", true);
            mBundle.putInt(CommonConstants.KEY_SELECT_TYPE, CommonConstants.SELECT_TYPE_PERSON_ONLY);
        } else {
            mBundle.putBoolean("onlyChoicePerson", false);
        }
        // multiplePara 0 gives SINGLE. multiplePara 1 with chooseDeptPara 1 gives
        // MULTIPLE_WITH_DEPT, and multiplePara 1 alone gives MULTIPLE. For example, multiple=2
        // with chooseDept=1 ends up as SINGLE.
        int model = CommonConstants.CHOICE_MODEL_MULTIPLE;
        if (multiplePara == 0) {
            model = CommonConstants.CHOICE_MODEL_SINGLE;
        } else {
            if (chooseDeptPara != 0) {
                model = CommonConstants.CHOICE_MODEL_MULTIPLE_WITH_DEPT;
            }
        }
        String fidMU = jsonObject.optString("fid", "");
        mBundle.putString("fid_mu", fidMU);
        // The title comes from fidName and is empty when absent. serviceId is forwarded as given,
        // empty by default.
        String unitName = jsonObject.optString("fidName", "");
        mBundle.putString("topTitle", unitName);
        String serviceId = jsonObject.optString("serviceId", "");
        mBundle.putString("serviceId", serviceId);
        mBundle.putInt("functionalDept", functionalDept);
        mBundle.putInt(CommonConstants.KEY_CHOICE_MODEL, model);
        mBundle.putInt("showChatGroup", showChatGroup);
        mBundle.putInt("chooseChatGroup", chooseChatGroup);
        mBundle.putInt("choosePerson", choosePerson);
        // isShowSelAll is forwarded as received, with no 0-or-1 check.
        mBundle.putInt("isShowSelAll", isShowSelAll);
        // Chat preselection goes directly onto the intent. putExtras adds the bundle's keys next
        // to it.
        if (conversationInfos != null && !conversationInfos.isEmpty()) {
            mIntent.putExtra("selectedChatItems", conversationInfos);
        }
        mIntent.putExtras(mBundle);
        getFragment().startActivityForResult(mIntent, CHOOSE_CONTACT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_CONTACT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The intent's person list is preferred. When it is missing, the cache set before
            // launch is read.
            ArrayList<ContactPersonInfo> personList = data.getParcelableArrayListExtra("selectedItems");
            if (personList == null) {
                personList = ContactSelectionCache.getSelectedItems(true);
            }
            ArrayList<ContactsDepartmentInfo> deptList = data.getParcelableArrayListExtra("selectedDeptItems");
            // Gson serializes each picked object, and the text is re-parsed into a JSONObject for
            // the array. A missing or empty list adds no key, and any exception discards the whole
            // result.
            try {
                JSONObject result = new JSONObject();
                Gson gson = GsonHolder.gson();
                if (personList != null && !personList.isEmpty()) {
                    JSONArray personArray = new JSONArray();
                    for (ContactPersonInfo contact : personList) {
                        String contactJson = gson.toJson(contact);
                        JSONObject textObj = new JSONObject(contactJson);
                        personArray.put(textObj);
                    }
                    result.put("personList", personArray);
                }
                if (deptList != null && !deptList.isEmpty()) {
                    JSONArray deptArray = new JSONArray();
                    for (ContactsDepartmentInfo contact : deptList) {
                        String s = gson.toJson(contact);
                        JSONObject deptObj = new JSONObject(s);
                        deptArray.put(deptObj);
                    }
                    result.put("deptList", deptArray);
                }
                // Chat groups are collected only for the contact request and go under
                // chatGroupList.
                ArrayList<AttChatGroup> chatList = data.getParcelableArrayListExtra("selectedChatGroupItems");
                if (chatList != null && !chatList.isEmpty()) {
                    JSONArray chatArray = new JSONArray();
                    for (AttChatGroup contact : chatList) {
                        String s = gson.toJson(contact);
                        JSONObject chatObj = new JSONObject(s);
                        chatArray.put(chatObj);
                    }
                    result.put("chatGroupList", chatArray);
                }
                // An entirely empty pick sends nothing to the page.
                if (result.length() > 0) {
                    triggerJsBridge("CLIENT_CHOOSE_CONTACT_RESULT", result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CHOOSE_DEPT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ContactsDepartmentInfo> deptList = data.getParcelableArrayListExtra("selectedDeptItems");
            try {
                JSONObject result = new JSONObject();
                Gson gson = GsonHolder.gson();
                if (deptList != null && !deptList.isEmpty()) {
                    JSONArray deptArray = new JSONArray();
                    for (ContactsDepartmentInfo contact : deptList) {
                        String s = gson.toJson(contact);
                        JSONObject deptObj = new JSONObject(s);
                        deptArray.put(deptObj);
                    }
                    result.put("deptList", deptArray);
                }
                if (result.length() > 0) {
                    triggerJsBridge("CLIENT_CHOOSE_CONTACT_RESULT", result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void execute(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            // Malformed request text is logged and no picker is started.
            JSONObject jsonObject = new JSONObject(params);
            hideKeyboard();
            startStructureChooser(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
