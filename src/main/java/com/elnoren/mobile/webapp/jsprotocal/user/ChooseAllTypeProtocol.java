/*
 * Bridges a web page's recipient-selection request to native selection screens and returns the
 * picks to the page. execute parses the JSON request into the public show/choose flags and id
 * strings. When two or more show flags are set it opens the combined module page; otherwise
 * dispatchSelection picks one single-purpose screen from those fields. Each screen is started with
 * its own request code, and onActivityResult rebuilds a SelPersonInfo from the returned extras.
 * sendSelectedResult then turns the non-empty lists of that SelPersonInfo into one JSON object for
 * the CLIENT_CHOOSE_ALLTYPE_RESULT bridge event. The fields are shared state, so execute must set
 * them before any open method reads them.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.content.GsonHolder;
import selection.ContactSelectionCache;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.SelReceiverModuleActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.gartetor.ui.WebClient;
import com.gartetor.util.NumberUtils;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综合选人（功能按需显示）
 */
@Protocol(name = "CLIENT_CHOOSE_ALLTYPE")
public class ChooseAllTypeProtocol extends BaseJsExecutor {
    /**
     * Request code for the combined module page; onActivityResult reads its result as a
     * SelPersonInfo under "selPersonInfo", while the single-purpose screens use codes 1 to 4.
     */
    public static final int REQUEST_CODE_CHOOSE_ALL_TYPE = 65299;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_FOUR = 4;
    public static final int VALUE_THREE = 3;
    /**
     * Flags read from the request, where 1 means show. execute adds all eight together to choose
     * between the module page and dispatchSelection, and dispatchSelection tests only showGroup,
     * showCourse, showContact, showTeam and showStructures.
     */
    public int showContact, showStructures, showTeam, showCourse, showGroup, showChatGroup,
            showMyFollower, showFollowerMy;
    /**
     * chooseUnit=1 选择单位 chooseDept=1 选择部门 chooseClazz=1 选择班级 chooseGroup=1选择群组
     */
    public int chooseUnit, chooseDept, chooseClazz, chooseChatGroup, chooseGroup, choosePerson;
    public int multiple;
    /**
     * functionalDept：是否仅显示职能部门
     * isShowSelAll:是否显示全选按钮
     */
    public int functionalDept, isShowSelAll;

    /**
     * departmentFid 为单位 fid
     */
    public String departmentFid, title, serviceId, departmentId, bbsid, courseId, classId;
    public JSONObject jsonParams;

    public ChooseAllTypeProtocol(Activity activity, WebClient webApp) {
        super(activity, webApp);
    }

    /**
     * Opens at most one screen. The branches are tested in order and the first match wins, so
     * showGroup=1 with a bbsid opens the group member list even when showCourse is also 1. If no
     * branch matches, nothing opens and no result reaches the page.
     */
    public final void dispatchSelection() {
        // 选择群成员
        if (showGroup == VALUE_ONE && !StringUtils3.isEmpty(bbsid)) {
            openGroupMembers(bbsid);
        }
        // 选择点评作业成员
        else if (showCourse == VALUE_ONE && !StringUtils3.isEmpty(courseId) && NumberUtils.toInt(classId) > 0) {
            openHomeworkStudents(classId, courseId);
        }
        // 选择课程成员(精确到班级)
        else if (showCourse == VALUE_ONE && !StringUtils3.isEmpty(courseId) && NumberUtils.toInt(classId) <= 0) {
            openClazzReceiver(courseId);
        }
        // 选择通讯录联系人 能收到fid 无法获取id(跳转单位下部门页面)
        else if (showContact == VALUE_ONE && NumberUtils.toInt(departmentFid) > 0 && NumberUtils.toInt(departmentId) <= 0) {
            openContactsByFid();
        }
        //选择通讯录联系人 - 根据 fid 和 id
        else if (showContact == VALUE_ONE && NumberUtils.toInt(departmentFid) > 0 && NumberUtils.toInt(departmentId) > 0) {
            openContactsByDept();
        }
        //选择通讯录联系人 ---fid=-1 时显示 单位 还是俩字段都给js 选
        else if (showTeam == VALUE_ONE && NumberUtils.toInt(departmentFid) == -1 && NumberUtils.toInt(departmentId) > 0) {
            openRootContacts();
        }
        //选择通讯录部门 （跳转 讨论-选择通知部门页面）
        else if (showStructures == VALUE_ONE && NumberUtils.toInt(departmentFid) > 0 && NumberUtils.toInt(serviceId) == 0 && NumberUtils.toInt(departmentId) <= 0) {
            openStructureByFid();
        }
        //点击部门title 的处理 ; 展开所有组织结构列表页
        else if (showStructures == VALUE_ONE && NumberUtils.toInt(departmentFid) > 0 && NumberUtils.toInt(serviceId) != 0 && NumberUtils.toInt(departmentId) <= 0) {
            openStructureByDept();
        }
        //点击部门编号的处理 ；；跳转部门id页面(组织结构据页 )
        else if (showStructures == VALUE_ONE && NumberUtils.toInt(departmentFid) > 0 && NumberUtils.toInt(serviceId) != 0 && NumberUtils.toInt(departmentId) > 0) {
            openStructureByDeptAndId();
        }
    }

    /**
     * 选择课程班级成员
     */
    public final void openClazzReceiver(String courseId) {
        Intent intent = new Intent(getActivity(), SelClazzReceiverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        // choiceMode follows chooseClazz and choosePersonisShow follows choosePerson; any value
        // other than 1 gives false.
        if (chooseClazz == VALUE_ONE) {//多选
            bundle.putBoolean("choiceMode", true);
        } else {
            bundle.putBoolean("choiceMode", false);
        }
        if (choosePerson == VALUE_ONE) {//人
            bundle.putBoolean("choosePersonisShow", true);
        } else {
            bundle.putBoolean("choosePersonisShow", false);
        }
        intent.putExtras(bundle);
        // Request code 3 is shared with openHomeworkStudents; onActivityResult reads
        // "selectedItems" and "selectedClazzItems" for both.
        activity.startActivityForResult(intent, 3);
    }

    /**
     * 选择点评作业
     */
    public final void openHomeworkStudents(String clazzId, String courseId) {
        Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("clazzid", clazzId);
        bundle.putString("courseid", courseId);
        if (choosePerson == VALUE_ONE) {//人
            bundle.putBoolean("choiceMode", true);
        } else {
            bundle.putBoolean("choiceMode", false);
        }
        intent.putExtras(bundle);
        // FragmentContainerActivity is told which fragment to host by class name under "fragment",
        // while the ids travel in the same extras as lowercase "clazzid" and "courseid".
        intent.putExtra("fragment", HomeworkStudentsFragment.class.getName());
        activity.startActivityForResult(intent, 3);
    }

    /**
     * 选择通讯录联系人 能收到fid
     */
    public final void openContactsByFid() {
        // Opens the unit's department list by fid alone under "fid_mu"; unlike openContactsByDept,
        // no department object is passed. The result returns as request code 4.
        Intent intent = new Intent(activity, ContactsPersonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.putString("topTitle", title);
        bundle.putString("fid_mu", departmentFid);
        // Multi-select here follows chooseDept, not choosePerson.
        if (chooseDept == VALUE_ONE) {
            bundle.putBoolean("choiceMode", true);
        } else {
            bundle.putBoolean("choiceMode", false);
        }
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 4);
    }

    /**
     * 选择通讯录联系人 - 根据 fid 和 id
     */
    public final void openContactsByDept() {
        Intent intent = new Intent(activity, ContactsPersonActivity.class);
        Bundle bundle = new Bundle();
        // The department object carries fid, id and the page-supplied name, so the screen can open
        // directly on that department.
        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setFid(departmentFid);
        departmentInfo.setName(title);
        departmentInfo.setId(departmentId);
        if (chooseDept == VALUE_ONE) {
            bundle.putBoolean("choiceMode", true);
        } else {
            bundle.putBoolean("choiceMode", false);
        }
        bundle.putParcelable("dept", departmentInfo);
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 4);

    }

    /**
     * 选择通讯录联系人 ----fid=-1 和 id 都给, 选择（单位）页面
     */
    public final void openRootContacts() {
        Intent intent = new Intent(activity, ContactsPersonActivity.class);
        Bundle bundle = new Bundle();
        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        // fid is fixed to "-1" rather than copied, matching the dispatch condition that leads
        // here.
        departmentInfo.setFid("-1");
        departmentInfo.setName(title);
        departmentInfo.setId(departmentId);
        if (chooseDept == VALUE_ONE) {
            bundle.putBoolean("choiceMode", true);
        } else {
            bundle.putBoolean("choiceMode", false);
        }
        bundle.putParcelable("dept", departmentInfo);
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 4);
    }

    /**
     * 选择群成员
     */
    public final void openGroupMembers(String bbsId) {
        // Only bbsid and a name are set on this new Group before it goes to the member screen, and
        // the name is empty when the page sent none.
        Group group = new Group();
        group.setBbsid(bbsId);
        if (!TextUtils.isEmpty(title)) {
            group.setName(title);
        } else {
            group.setName("");
        }
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        Bundle bundle = new Bundle();
        // groupId is sent as an empty string whenever the group's id is null or empty.
        bundle.putString("groupId", !TextUtils.isEmpty(group.getId()) ?
                group.getId() : "");
        bundle.putParcelable("groupInfo", group);
        bundle.putString("groupTitle", group.getName());
        // Selection mode is always on here, whatever the choose flags say; only choosePersonisShow
        // depends on choosePerson.
        bundle.putBoolean("choiceModel", true);
        if (choosePerson == VALUE_ONE) {//人
            bundle.putBoolean("choosePersonisShow", true);
        } else {
            bundle.putBoolean("choosePersonisShow", false);
        }
        // Unlike the other screens, these arguments travel as one nested Bundle under "args"
        // rather than as top-level extras. The result returns as request code 1.
        intent.putExtra("args", bundle);
        activity.startActivityForResult(intent, 1);
    }


    /**
     * 选择通讯录部门 （跳转 讨论-选择通知部门页面）
     */
    public final void openStructureByFid() {
        // Only fid and title are passed, with no choiceMode or display flags; the result returns
        // as request code 2.
        Intent intent = new Intent(activity, ChooseContactsPersonnelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fid_mu", departmentFid);
        bundle.putString("topTitle", title);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 点击部门title 的处理 ; 展开所有组织结构列表页
     */
    public final void openStructureByDept() {
        // The structure screens receive the display and choose flags as raw ints copied from the
        // request, so they see values such as 2 unchanged rather than booleans. choiceMode here
        // follows chooseUnit.
        Intent intent = new Intent(activity, ChooseContactsPersonnelActivity.class);
        Bundle bundle = new Bundle();
        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setFid(departmentFid);
        departmentInfo.setName(title);
        departmentInfo.setServiceId(serviceId);
        if (chooseUnit == VALUE_ONE) {//单位
            bundle.putBoolean("choiceMode", true);
        } else {
            bundle.putBoolean("choiceMode", false);
        }
        bundle.putParcelable("dept", departmentInfo);
        bundle.putString("fid_mu", departmentFid);
        bundle.putString("topTitle", title);
        bundle.putString("serviceId", serviceId);
        bundle.putInt("functionalDept", functionalDept);//是否仅显示职能部门
        bundle.putInt("showChatGroup", showChatGroup);
        bundle.putInt("chooseChatGroup", chooseChatGroup);
        bundle.putInt("choosePerson", choosePerson);
        bundle.putInt("isShowSelAll", isShowSelAll);//是否显示全选按钮
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 点击部门编号的处理 ；；跳转部门id页面(组织结构据页 )
     */

    public final void openStructureByDeptAndId() {
        // Same as openStructureByDept, except that the department object also carries departmentId
        // so the screen can open on that department.
        Intent intent = new Intent(activity, ChooseContactsPersonnelActivity.class);//通讯录下的组织结构
        Bundle bundle = new Bundle();
        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setFid(departmentFid);
        departmentInfo.setName(title);
        departmentInfo.setServiceId(serviceId);
        departmentInfo.setId(departmentId);
        if (chooseUnit == VALUE_ONE) {//单位
            bundle.putBoolean("choiceMode", true);
        } else {
            bundle.putBoolean("choiceMode", false);
        }
        bundle.putString("fid_mu", departmentFid);
        bundle.putString("topTitle", title);
        bundle.putParcelable("dept", departmentInfo);
        bundle.putString("serviceId", serviceId);
        bundle.putInt("functionalDept", functionalDept);
        bundle.putInt("showChatGroup", showChatGroup);
        bundle.putInt("chooseChatGroup", chooseChatGroup);
        bundle.putInt("choosePerson", choosePerson);
        bundle.putInt("isShowSelAll", isShowSelAll);//是否显示全选按钮
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 打开多模块选择页面
     */
    public final void openReceiverModule(JSONObject param, String jsonValue) {
        // The whole raw request string is forwarded under "jsonValue"; the result returns with
        // REQUEST_CODE_CHOOSE_ALL_TYPE.
        Intent data = new Intent();
        data.putExtra("jsonValue", jsonValue);
        SelReceiverModuleActivity.start(activity, data.getExtras(), REQUEST_CODE_CHOOSE_ALL_TYPE);
    }

    /**
     * Builds one JSON object with up to six arrays: personList, deptList, clazzList, groupList,
     * chatGroupList and structureList. A key is added only when its list is non-null and
     * non-empty, so one selected person and nothing else yields
     * {"personList":[{"name":…,"pic":…,"puid":…}]}. A null personInfo sends nothing.
     */
    public final void sendSelectedResult(SelPersonInfo personInfo) {
        if (personInfo != null) {
            ArrayList<ContactPersonInfo> list_person = personInfo.list_person;
            ArrayList<ContactsDepartmentInfo> list_dept = personInfo.list_dept;
            ArrayList<Clazz> list_clazz = personInfo.list_clazz;
            ArrayList<Group> list_group = personInfo.list_group;
            ArrayList<AttChatGroup> list_chat_group = personInfo.list_chat_group;
            ArrayList<CommonReceiver> list_common = personInfo.list_common;
            // Any exception while building, including one from a getter, is caught below and drops
            // the whole result, so the page never gets a partial answer.
            try {
                JSONObject jsonObject = new JSONObject();
                GsonHolder.gson();
                if (list_person != null && !list_person.isEmpty()) {
                    JSONArray jArr = new JSONArray();
                    for (ContactPersonInfo contact : list_person) {
                        JSONObject jb = new JSONObject();
                        jb.put("name", contact.getName());
                        jb.put("pic", contact.getPic());
                        jb.put("puid", contact.getPuid());
                        jArr.put(jb);
                    }

                    jsonObject.put("personList", jArr);
                }
                if (list_dept != null && !list_dept.isEmpty()) {
                    JSONArray jArr2 = new JSONArray();
                    for (ContactsDepartmentInfo dept : list_dept) {
                        JSONObject jb = new JSONObject();
                        jb.put("id", dept.getId());
                        jb.put("fid", dept.getFid());
                        jb.put("name", dept.getName());
                        jb.put("serviceId", dept.getServiceId());
                        jb.put("type", dept.getNoticeReceiveType());
                        jb.put("custom", dept.getCustom());
                        jArr2.put(jb);
                    }

                    jsonObject.put("deptList", jArr2);
                }
                if (list_clazz != null && !list_clazz.isEmpty()) {

                    JSONArray jArr3 = new JSONArray();
                    for (Clazz clazz : list_clazz) {
                        JSONObject jb = new JSONObject();
                        jb.put("id", clazz.id);
                        BaseGearBean course = clazz.course;
                        // courseId is added only when the class carries a course, so the page must
                        // treat it as optional.
                        if (course != null) {
                            jb.put("courseId", course.id);
                        }
                        jb.put("name", clazz.name);
                        jArr3.put(jb);
                    }

                    jsonObject.put("clazzList", jArr3);
                }
                if (list_group != null && !list_group.isEmpty()) {
                    JSONArray jArr4 = new JSONArray();
                    for (Group group : list_group) {
                        JSONObject jb = new JSONObject();
                        jb.put("id", group.getId());
                        jb.put("name", group.getName());
                        jb.put("bbsid", group.getBbsid());
                        // pic is present only when the group has a logo image.
                        if (group.getLogo_img() != null) {
                            jb.put("pic", group.getLogo_img().getImgUrl());
                        }
                        jArr4.put(jb);
                    }
                    jsonObject.put("groupList", jArr4);
                }
                if (list_chat_group != null && !list_chat_group.isEmpty()) {
                    JSONArray jArr5 = new JSONArray();
                    for (AttChatGroup chatGroup : list_chat_group) {
                        JSONObject jb = new JSONObject();
                        jb.put("id", chatGroup.getGroupId());
                        jb.put("name", chatGroup.getGroupName());
                        // avatar becomes an array of the chat group's picture entries in order,
                        // and is left out when there are none.
                        if (chatGroup.getListPic() != null && !chatGroup.getListPic().isEmpty()) {
                            JSONArray avatars = new JSONArray();
                            for (int i = 0; i < chatGroup.getListPic().size(); i++) {
                                avatars.put(chatGroup.getListPic().get(i));
                            }

                            jb.put("avatar", avatars);
                        }
                        jArr5.put(jb);
                    }
                    jsonObject.put("chatGroupList", jArr5);
                }
                if (list_common != null && !list_common.isEmpty()) {
                    JSONArray jArr6 = new JSONArray();
                    for (CommonReceiver receiver : list_common) {
                        JSONObject json = new JSONObject();
                        // Receivers of type 14 send their own id and name. Every other type sends
                        // ext as "id" and the receiver's id as "fid", so the "id" key holds a
                        // different field depending on type.
                        if (receiver.getType() == 14) {
                            json.put("id", receiver.getId());
                            json.put("name", receiver.getName());

                        } else {
                            json.put("id", receiver.getExt());
                            json.put("fid", receiver.getId());
                            json.put("name", receiver.getName());
                        }
                        jArr6.put(json);
                    }
                    jsonObject.put("structureList", jArr6);
                }
                // When every list was null or empty, no event is sent at all, so the page hears
                // nothing for an empty selection.
                if (jsonObject.length() > 0) {
                    triggerJsBridge("CLIENT_CHOOSE_ALLTYPE_RESULT", jsonObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code maps to one screen's result format. Canceled results or a null Intent
        // are ignored, and the page then gets no reply.
        if (requestCode == REQUEST_CODE_CHOOSE_ALL_TYPE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SelPersonInfo personInfo = data.getParcelableExtra("selPersonInfo");
                sendSelectedResult(personInfo);
            }
        } else if (requestCode == 1) {
            // 选择群成员
            if (resultCode == Activity.RESULT_OK && data != null) {
                SelPersonInfo personInfo = new SelPersonInfo();
                ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra("selectedItems");
                // When the screen returns no "selectedItems", the persons fall back to
                // ContactSelectionCache.getSelectedPersons(true).
                if (list_person == null)
                    list_person = ContactSelectionCache.getSelectedPersons(true);
                // Groups picked on the member screen replace the group list of the new
                // SelPersonInfo.
                ArrayList<Group> groups = data.getParcelableArrayListExtra("selectedGroupItems");
                if (groups != null) {
                    personInfo.list_group.clear();
                    personInfo.list_group.addAll(groups);
                }
                if (list_person != null) {
                    personInfo.setPersonList(list_person, 0);
                }
                sendSelectedResult(personInfo);
            }
        }
        // 选择点评作业成员、课程班级成员
        else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SelPersonInfo personInfo = new SelPersonInfo();
                ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra("selectedItems");
                // This code serves both openHomeworkStudents and openClazzReceiver; unlike codes
                // 1, 2 and 4, there is no cache fallback for persons here.
                ArrayList<Clazz> clazzList = data.getParcelableArrayListExtra("selectedClazzItems"); // 获取班级列表
                if (clazzList != null) {
                    personInfo.list_clazz.clear();
                    personInfo.list_clazz.addAll(clazzList);
                }
                if (list_person != null) {
                    personInfo.setPersonList(list_person, 0);
                }
                sendSelectedResult(personInfo);
            }
        } else if (requestCode == 2) {
            //通讯录
            if (resultCode == Activity.RESULT_OK && data != null) {
                SelPersonInfo personInfo = new SelPersonInfo();
                ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra("selectedItems");
                if(list_person == null)
                    list_person = ContactSelectionCache.getSelectedPersons(true);
                ArrayList<ContactsDepartmentInfo> dept_info = data.getParcelableArrayListExtra("selectedDeptItems");
                // With neither persons nor departments, it returns without notifying the page.
                if (list_person == null && dept_info == null) {
                    return;
                }
                if (list_person != null) {
                    personInfo.setPersonList(list_person, 0);
                }
                if (dept_info != null) {
                    // Code 2 passes true to setDepartmentInfoList and code 4 passes false; apart
                    // from this flag, the two branches handle the result the same way.
                    personInfo.setDepartmentInfoList(dept_info, true);
                }
                sendSelectedResult(personInfo);
            }
        } else if (requestCode == 4) {
            //ContactsPersonActivity 获取部门 或 人
            if (resultCode == Activity.RESULT_OK && data != null) {
                SelPersonInfo personInfo = new SelPersonInfo();
                ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if(selectedItems == null)
                    selectedItems = ContactSelectionCache.getSelectedPersons(true);
                ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                if (selectedItems == null && selectedDeptItems == null) { return; }
                if (selectedItems != null) {
                    personInfo.setPersonList(selectedItems, 0);
                }
                if (selectedDeptItems != null) {
                    personInfo.setDepartmentInfoList(selectedDeptItems, false);
                }
                sendSelectedResult(personInfo);
            }
        }
    }

    @Override
    public void execute(String jsonValue) {
        // Null or empty input is ignored without any reply.
        if (TextUtils.isEmpty(jsonValue)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonValue);
            // Each flag defaults to 0 and each string to "" when its key is missing. All are
            // overwritten on every call, so values from an earlier request never carry over.
            showContact = jsonObject.optInt("showContact", 0);//显示通讯录
            showStructures = jsonObject.optInt("showStructures", 0);//显示组织结构
            showTeam = jsonObject.optInt("showTeam", 0);//显示团队
            showCourse = jsonObject.optInt("showCourse", 0);//显示课程
            showGroup = jsonObject.optInt("showGroup", 0);//显示群组
            showChatGroup = jsonObject.optInt("showChatGroup", 0);//显示群聊
            showMyFollower = jsonObject.optInt("showMyFollower", 0);//显示我的关注快捷通道
            showFollowerMy = jsonObject.optInt("showFollowerMy", 0);//显示关注我的快捷通道

            chooseUnit = jsonObject.optInt("chooseUnit", 0);//单位
            chooseDept = jsonObject.optInt("chooseDept", 0);//部门
            chooseClazz = jsonObject.optInt("chooseClazz", 0);//班级
            chooseChatGroup = jsonObject.optInt("chooseChatGroup", 0);//群聊
            chooseGroup = jsonObject.optInt("chooseGroup", 0);//群组
            choosePerson = jsonObject.optInt("choosePerson", 0);//人员
            multiple = jsonObject.optInt("multiple", 0);
            functionalDept = jsonObject.optInt("functionalDept", 0);//是否仅显示职能部门
            isShowSelAll = jsonObject.optInt("isShowSelAll", 0);//isShowSelAll:是否显示全选按钮

            // The page's "fid" and "name" keys are stored as departmentFid and title.
            departmentFid = jsonObject.optString("fid", "");
            title = jsonObject.optString("name", "");
            serviceId = jsonObject.optString("serviceId", "");
            departmentId = jsonObject.optString("departmentId", "");
            bbsid = jsonObject.optString("bbsid", ""); // 群组
            courseId = jsonObject.optString("courseId", "");
            classId = jsonObject.optString("classId", "");

            hideKeyboard();

            // Sums raw values rather than counting set flags. showContact=1 with showTeam=1 gives
            // 2 and opens the module page, and so does a single flag sent as 2.
            int count = showContact + showStructures + showTeam + showCourse + showGroup + showChatGroup
                    + showMyFollower + showFollowerMy;

            if (count >= 2) {
                openReceiverModule(jsonObject, jsonValue);
            } else {
                dispatchSelection();
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and no screen opens.
            e.printStackTrace();
        }
    }
}
