/*
 * Lets a web page open the person picker and receive the selection. execute parses the JSON, hides
 * the keyboard and calls openSelectPerson, which stores the JSON in a DataHolder tied to the
 * activity. openSelectPerson then starts SelectPersonFragment for a result, with the holder id in
 * the bundle. onActivityResult takes the returned SelPersonInfo from another DataHolder and
 * converts its persons, departments, classes, groups and chat groups into JSON arrays. It passes
 * those arrays to triggerCallback. Both directions hand data over by holder id rather than putting
 * the objects in the bundle or intent.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.common.SelectPersonFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.ui.WebClient;

import app.content.GsonHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选人
 */
@Protocol(name = "CLINET_SELECT_PERSON")
public class SelectPersonProtocol extends BaseJsExecutor {
    /**
     * Request code that links the picker's result back to onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_PERSON = 0xFF13;

    public SelectPersonProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void openSelectPerson(JSONObject jsonObject) {
        // The cast requires the activity to be a LifecycleOwner, and the holder is created against
        // that owner.
        DataHolder holder = DataHolder.create((LifecycleOwner) activity, JSONObject.class);
        Bundle bundle = new Bundle();
        // The request JSON goes into the holder with setAutoClear(true), and only the holder id is
        // placed in the bundle.
        holder.setValue(jsonObject).setAutoClear(true);
        bundle.putString("_data_holder_id_sel_person", holder.getHolderId());
        FragmentLauncher.startFragmentForResult(activity, SelectPersonFragment.class, bundle, REQUEST_CODE_SELECT_PERSON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return for this request code is handled. A null intent, a missing
        // holder id or an empty holder ends the method silently.
        if ((requestCode == REQUEST_CODE_SELECT_PERSON) && (resultCode == Activity.RESULT_OK)) {//选人返回
            if (data == null) {
                return;
            }
            String sel_person_holder_id = data.getStringExtra("_data_holder_id_sel_person");
            if(TextUtils.isEmpty(sel_person_holder_id)){
                return;
            }
            // The selection is taken from the holder whose id the picker put in the returned
            // intent.
            SelPersonInfo selPersonInfo_info = DataHolder.findById(sel_person_holder_id,SelPersonInfo.class).take();
            if(selPersonInfo_info == null){
                return;
            }
            ArrayList<ContactPersonInfo> result_person = selPersonInfo_info.list_person;
            ArrayList<ContactsDepartmentInfo> result_dept = selPersonInfo_info.list_dept;
            ArrayList<Clazz> result_clazz = selPersonInfo_info.list_clazz;
            ArrayList<Group> result_group = selPersonInfo_info.list_group;
            ArrayList<AttChatGroup> result_chat_group = selPersonInfo_info.list_chat_group;
            try {
                JSONObject resultData = new JSONObject();
                GsonHolder.gson();
                // Each category is added only when its list is non-null and non-empty, so an empty
                // category leaves its key out instead of sending an empty array.
                if (result_person != null && !result_person.isEmpty()) {
                    JSONArray personList = new JSONArray();
                    for (ContactPersonInfo contactPersonInfo : result_person) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", contactPersonInfo.getName());
                        jsonObject.put("", contactPersonInfo.getPic());
                        jsonObject.put("puid", contactPersonInfo.getPuid());
                        personList.put(jsonObject);
                    }
                    resultData.put("personList", personList);
                }
                if (result_dept != null && !result_dept.isEmpty()) {
                    JSONArray deptList = new JSONArray();
                    for (ContactsDepartmentInfo bean : result_dept) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("", bean.getId());
                        jsonObject.put("name", bean.getName());
                        jsonObject.put("custom",bean.getCustom());
                        deptList.put(jsonObject);
                    }
                    resultData.put("deptList", deptList);
                }
                if (result_clazz != null && !result_clazz.isEmpty()) {
                    JSONArray clazzList = new JSONArray();
                    for (Clazz clazz : result_clazz) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("", clazz.id);
                        // courseId is written only when the class has a course.
                        if (clazz.course != null) {
                            BaseGearBean course = clazz.course;
                            jsonObject.put("courseId",course.id);
                        }
                        jsonObject.put("name", clazz.name);
                        clazzList.put(jsonObject);
                    }
                    resultData.put("clazzList", clazzList);
                }
                if (result_group != null && !result_group.isEmpty()) {
                    JSONArray groupList = new JSONArray();
                    for (Group group : result_group) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("", group.getId());
                        jsonObject.put("name", group.getName());
                        jsonObject.put("bbsid", group.getBbsid());
                        // The logo URL is written only when the group has a logo image.
                        if (group.getLogo_img() != null) {
                            jsonObject.put("",group.getLogo_img().getImgUrl());
                        }
                        groupList.put(jsonObject);
                    }
                    resultData.put("groupList", groupList);
                }
                if (result_chat_group != null && !result_chat_group.isEmpty()) {
                    JSONArray chatGroupList = new JSONArray();
                    for (AttChatGroup chatGroup : result_chat_group) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("", chatGroup.getGroupId());
                        jsonObject.put("name", chatGroup.getGroupName());
                        // avatar is an array of the chat group's list pictures in their original
                        // order, and it is omitted when there are none.
                        if (chatGroup.getListPic() != null && !chatGroup.getListPic().isEmpty()) {
                            JSONArray avatars = new JSONArray();
                            for (int i = 0; i < chatGroup.getListPic().size(); i++) {
                                avatars.put(chatGroup.getListPic().get(i));
                            }
                            jsonObject.put("avatar",avatars);
                        }
                        chatGroupList.put(jsonObject);
                    }
                    resultData.put("chatGroupList", chatGroupList);
                }
                // When every category was empty or missing, nothing is sent to the page. For
                // example, a selection of one person yields {"personList":[...]} and one callback.
                if (resultData.length() > 0) {
                    triggerCallback(resultData.toString());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void execute(String param) {
        // Empty input opens nothing. Malformed JSON is printed and the picker is not opened. The
        // keyboard is hidden only when parsing succeeds.
        if (TextUtils.isEmpty(param)) {
            return;
        }
        try {
            final JSONObject data = new JSONObject(param);
            hideKeyboard();
            openSelectPerson(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
