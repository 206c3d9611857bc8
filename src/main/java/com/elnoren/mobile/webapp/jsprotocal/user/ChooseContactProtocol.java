/*
 * Opens a native person or department picker when a web page asks, and returns the choice to the
 * page as JSON. execute parses the request and either starts the department picker directly or
 * builds the person picker through startContactChooser. Both pickers are launched from the
 * fragment with a request code, and onActivityResult matches that code later. It serializes the
 * picked people and departments with Gson and passes one JSON object to triggerJsBridge.
 * ContactSelectionCache is shared state: it is emptied before the person picker opens, and it is
 * read back if the result intent carries no person list.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.content.GsonHolder;
import selection.ContactSelectionCache;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人
 */
@Protocol(name = "CLIENT_CHOOSE_CONTACT")
public class ChooseContactProtocol extends BaseJsExecutor {
    /**
     * onActivityResult uses these codes to tell the person picker's result (0xff32, 65330) from
     * the department picker's (0xff33, 65331).
     */
    public static final int CHOOSE_CONTACT_REQUEST = 0xff32;
    public static final int CHOOSE_DEPT_REQUEST = 0xff33;

    public ChooseContactProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Builds the person picker's extras from the request JSON. Missing keys fall back to
     * multiple=true, chooseDept=false, deptType=0, and empty fid and unitName.
     */
    public final void startContactChooser(JSONObject jsonObject) {
        Bundle mBundle = new Bundle();
        Intent mIntent = new Intent(activity, AddGroupMemberActivity.class);
        boolean multiple = jsonObject.optBoolean("multiple", true);
        boolean chooseDept = jsonObject.optBoolean("chooseDept", false);

        // The shared selection is reset before launch, so onActivityResult's cache fallback cannot
        // return people left over from an earlier pick.
        ContactSelectionCache.setSelectedItems(new ArrayList<ContactPersonInfo>());
        ArrayList<ContactsDepartmentInfo> list = new ArrayList<>();
        mBundle.putParcelableArrayList("selectedDeptItems", list);
        mBundle.putInt("NEWJSP", 1);
        int deptType = jsonObject.optInt("deptType");
        String fidMU = jsonObject.optString("fid", "");
        mBundle.putString("fid_mu", fidMU);
        String unitName = jsonObject.optString("unitName", "");
        mBundle.putString("topTitle", unitName);
        // deptType 1 or 2 restricts the picker to people. Any other value, including the default
        // 0, sets onlyChoicePerson to false and adds no select type.
        if (deptType == 2 || deptType == 1) {//只能选人
            mBundle.putBoolean("onlyChoicePerson", true);
            mBundle.putInt(CommonConstants.KEY_SELECT_TYPE, CommonConstants.SELECT_TYPE_PERSON_ONLY);
        } else {
            mBundle.putBoolean("onlyChoicePerson", false);
        }
        // multiple=false gives SINGLE whatever chooseDept is. multiple=true with chooseDept=true
        // gives MULTIPLE_WITH_DEPT, and any other case stays MULTIPLE.
        int model = CommonConstants.CHOICE_MODEL_MULTIPLE;
        if (!multiple) {
            model = CommonConstants.CHOICE_MODEL_SINGLE;
        } else {
            if (chooseDept) {
                model = CommonConstants.CHOICE_MODEL_MULTIPLE_WITH_DEPT;
            }
        }
        mBundle.putInt(CommonConstants.KEY_CHOICE_MODEL, model);
        mIntent.putExtras(mBundle);
        getFragment().startActivityForResult(mIntent, CHOOSE_CONTACT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_CONTACT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The list in the result intent is preferred. When it is absent, the shared cache is
            // read instead.
            ArrayList<ContactPersonInfo> personList = data.getParcelableArrayListExtra("selectedItems");
            if (personList == null) {
                personList = ContactSelectionCache.getSelectedItems(true);
            }
            ArrayList<ContactsDepartmentInfo> deptList = data.getParcelableArrayListExtra("selectedDeptItems");
            // Gson turns each picked object into JSON text, which is parsed back into a JSONObject
            // so it can go into a JSONArray. A missing or empty list adds no key, and any
            // exception drops the whole result.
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
                // When neither list had entries, nothing is sent, so an empty pick produces no
                // callback to the page.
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
            // Parsing comes first, so malformed text is only logged and no picker opens.
            JSONObject jsonObject = new JSONObject(params);
            hideKeyboard();
            // This checks the raw text for the key before reading its value. If the key is present
            // and choosePerson is false (or not a boolean), the department picker opens with an
            // empty preselection and the given fid. In every other case the person picker opens.
            if (params.contains("choosePerson")) {
                boolean choosePerson = jsonObject.optBoolean("choosePerson", false);
                if (!choosePerson) {
                    Intent intent = new Intent(activity, AddLeaveGroupMemberActivity.class);
                    ArrayList<ContactsDepartmentInfo> list = new ArrayList<>();
                    intent.putParcelableArrayListExtra("DeptItemsData", list);
                    String fidMU = jsonObject.optString("fid", "");
                    intent.putExtra("fid_mu", fidMU);
                    getFragment().startActivityForResult(intent, CHOOSE_DEPT_REQUEST);
                } else {
                    startContactChooser(jsonObject);
                }
            } else {
                startContactChooser(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
