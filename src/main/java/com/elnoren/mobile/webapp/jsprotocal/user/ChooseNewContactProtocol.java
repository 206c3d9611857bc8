/*
 * Opens AddGroupNewMember2Activity so a web page can pick people, departments and chat groups,
 * optionally preselected by user id and chat id, and returns the choice as JSON. execute parses
 * the request, hides the keyboard and calls startNewContactChooser. That method fills the shared
 * ContactSelectionCache and a Bundle, then starts the picker from the fragment. onActivityResult
 * gathers people, departments and chat groups from the returned intent, converts each item through
 * Gson, and sends one combined object to triggerJsBridge.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.content.GsonHolder;
import selection.ContactSelectionCache;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人
 */
@Protocol(name = "CLIENT_CHOOSE_NEWCONTACT")
public class ChooseNewContactProtocol extends BaseJsExecutor {
    /**
     * onActivityResult matches on these codes. startNewContactChooser launches with
     * CHOOSE_CONTACT_REQUEST only.
     */
    public static final int CHOOSE_CONTACT_REQUEST = 0xff32;
    public static final int CHOOSE_DEPT_REQUEST = 0xff33;

    public static final String LOG_TAG = "ChooseContactNewJsProtocalExecutor";

    public ChooseNewContactProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void startNewContactChooser(final JSONObject jsonObject) {
        // The whole request object is logged before any extras are built.
        LogFacade.createWriter().logger().i(LOG_TAG, "addGroupMember = " + jsonObject);
        Bundle mBundle = new Bundle();
        Intent mIntent = new Intent(activity, AddGroupNewMember2Activity.class);
        boolean multiple = jsonObject.optBoolean("multiple", true);
        boolean chooseDept = jsonObject.optBoolean("chooseDept", false);
        // The cache is first reset to an empty list. It is then replaced with the preselected
        // people only when userIds produced at least one entry, so no earlier selection survives
        // in either case.
        ContactSelectionCache.setSelectedItems(new ArrayList<ContactPersonInfo>());
        ArrayList<ContactsDepartmentInfo> list = new ArrayList<>();
        mBundle.putParcelableArrayList("selectedDeptItems", list);
        mBundle.putInt("NEWJSP", 1);
        int deptType = jsonObject.optInt("deptType");
        int functionalDept = jsonObject.optInt("functionalDept");

        // Each userIds entry becomes a ContactPersonInfo with only its puid set. optInt turns
        // numeric strings into numbers and anything else into 0, so [12, "34", "x"] gives puids
        // "12", "34" and "0".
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

        // chatIds become ConversationInfo ids in the same way. The list stays null when the key is
        // absent, and it is attached only if it ends up non-empty.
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

        // Defaults when absent are showChatGroup 0, chooseChatGroup 0 and choosePerson 1. These
        // values are forwarded as ints without range checks.
        int showChatGroup = jsonObject.optInt("showChatGroup", 0);
        int chooseChatGroup = jsonObject.optInt("chooseChatGroup", 0);
        int choosePerson = jsonObject.optInt("choosePerson", 1);


        // deptType 1 or 2 limits the choice to people. Any other value, including the default 0,
        // sets onlyChoicePerson to false.
        if (deptType == 2 || deptType == 1) {//只能选人
            mBundle.putBoolean("onlyChoicePerson", true);
            mBundle.putInt(CommonConstants.KEY_SELECT_TYPE, CommonConstants.SELECT_TYPE_PERSON_ONLY);
        } else {
            mBundle.putBoolean("onlyChoicePerson", false);
        }
        // multiple=false gives SINGLE regardless of chooseDept. multiple=true with chooseDept=true
        // gives MULTIPLE_WITH_DEPT, and otherwise the model stays MULTIPLE.
        int model = CommonConstants.CHOICE_MODEL_MULTIPLE;
        if (!multiple) {
            model = CommonConstants.CHOICE_MODEL_SINGLE;
        } else {
            if (chooseDept) {
                model = CommonConstants.CHOICE_MODEL_MULTIPLE_WITH_DEPT;
            }
        }
        mBundle.putInt("functionalDept", functionalDept);
        mBundle.putInt(CommonConstants.KEY_CHOICE_MODEL, model);
        mBundle.putInt("showChatGroup", showChatGroup);
        mBundle.putInt("chooseChatGroup", chooseChatGroup);
        mBundle.putInt("choosePerson", choosePerson);
        // choiceModel is set to true on every launch from here.
        mBundle.putBoolean("choiceModel", true);
        // selectedChatItems goes straight onto the intent. putExtras then merges the bundle's keys
        // alongside it.
        if (conversationInfos != null && !conversationInfos.isEmpty()) {
            mIntent.putExtra("selectedChatItems", conversationInfos);
        }
        mIntent.putExtras(mBundle);
        getFragment().startActivityForResult(mIntent, CHOOSE_CONTACT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_CONTACT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The intent's person list wins. When it is missing, the shared cache that was filled
            // before launch is read instead.
            ArrayList<ContactPersonInfo> personList = data.getParcelableArrayListExtra("selectedItems");
            if (personList == null) {
                personList = ContactSelectionCache.getSelectedItems(true);
            }
            ArrayList<ContactsDepartmentInfo> deptList = data.getParcelableArrayListExtra("selectedDeptItems");
            // Each picked object is serialized by Gson and re-parsed into a JSONObject. A missing
            // or empty list adds no key, and any exception abandons the whole result.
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
                        String contactJson = gson.toJson(contact);
                        JSONObject deptObj = new JSONObject(contactJson);
                        deptArray.put(deptObj);
                    }
                    result.put("deptList", deptArray);
                }
                // Chat groups are read only for the contact request. As with the other lists, a
                // missing or empty list adds no chatGroupList key.
                ArrayList<AttChatGroup> chatList = data.getParcelableArrayListExtra("selectedChatGroupItems");
                if (chatList != null && !chatList.isEmpty()) {
                    JSONArray chatArray = new JSONArray();
                    for (AttChatGroup contact : chatList) {
                        String contactJson = gson.toJson(contact);
                        JSONObject chatObj = new JSONObject(contactJson);
                        chatArray.put(chatObj);
                    }
                    result.put("chatGroupList", chatArray);
                }
                // If no list had entries, the page gets no callback.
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
                        String contactJson = gson.toJson(contact);
                        JSONObject deptObj = new JSONObject(contactJson);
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
            // Parsing happens before the keyboard is hidden, so malformed text is only logged and
            // nothing opens.
            JSONObject jsonObject = new JSONObject(params);
            hideKeyboard();
            startNewContactChooser(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
