/*
 * Turns a SelPersonInfo selection into the JSON strings and lists that a notice request sends:
 * chat groups, departments, classes, people, and recipient and CC entries. Each method builds a
 * list of maps or NoticePersonnelInfo beans and serializes it with the shared Gson instance. On no
 * output the JSON methods return an empty string, while toSelectedReceiversJson and
 * toUploadReceivers return null. The static receiverType is set through setReceiverType and read
 * by the three recipient converters. It should be set before they run, because a value of 1
 * changes how every department is encoded.
 */
package app.notice;

import android.os.Parcelable;
import android.text.TextUtils;

import app.content.GsonHolder;

import com.elnoren.android.log.LogFacade;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeParamUtils {

    public static final String TAG = "NoticeParamUtils";
    /**
     * When this is 1, every selected department becomes a type-16 entry. It is static, so a value
     * set once stays in effect for all later calls until it is changed.
     */
    public static int receiverType;

    /**
     * 群聊组
     */
    public static String toChatGroupsJson(SelPersonInfo info) {
        List<Map<String, Object>> chatGroups = new ArrayList<>();
        // Expects info.list_chat_group to be non-null; it is iterated directly.
        for (AttChatGroup chatGroup : info.list_chat_group) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", chatGroup.getGroupName());
            item.put("chatId", chatGroup.getGroupId());
            // Type is sent as the string "6", the same value toUploadReceivers gives chat groups
            // as an int.
            item.put("type", String.valueOf(3 + 3));
            chatGroups.add(item);
        }
        // An empty selection yields an empty string rather than "[]".
        if (chatGroups.isEmpty()) {
            return "";
        }
        return GsonHolder.gson().toJson(chatGroups);
    }

    /**
     * 部门
     */
    public static String toDeptsJson(SelPersonInfo info) {
        List<Map<String, Object>> depts = new ArrayList<>();
        for (ContactsDepartmentInfo dept : info.list_dept) {
            // Only departments whose notice receive type is 0 are listed here. A department with
            // receive type 1 takes the type-16 branch in the recipient converters instead.
            if (dept.getNoticeReceiveType() == 0) {
                Map<String, Object> item = new HashMap<>();
                item.put("deptId", dept.getId());
                item.put("deptName", dept.getName());
                depts.add(item);
            }
        }
        if (depts.isEmpty()) {
            return "";
        }
        return GsonHolder.gson().toJson(depts);
    }

    /**
     * 班级
     */
    public static String toClassesJson(SelPersonInfo info) {
        // Built in two passes: first whole selected classes, then classes derived from
        // individually selected people.
        List<Map<String, Object>> classes = new ArrayList<>();
        if (info.list_clazz != null) {
            for (int i = 0; i < info.list_clazz.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                // A class selected as a whole is sent with an empty studentIds list, meaning no
                // single students are named.
                item.put("classId", info.list_clazz.get(i).id);
                item.put("studentIds", new ArrayList<String>());
                classes.add(item);
            }
        }

        if (info.list_person != null) {
            // Collects the distinct non-null class ids of selected people in first-seen order. For
            // example, people in classes A, B, A, null give [A, B].
            List<String> clazzList = new ArrayList<>();

            for (int i = 0; i < info.list_person.size(); i++) {
                String temp = info.list_person.get(i).getClassId();
                if (!clazzList.contains(temp) && temp != null) {
                    clazzList.add(temp);
                }
            }

            for (String s : clazzList) {
                Map<String, Object> item = new HashMap<>();
                item.put("classId", s);
                String puids = "";
                // Joins the puids of every selected person in class s with commas. For example,
                // puids 11 and 12 give "11,12,".
                for (int i = 0; i < info.list_person.size(); i++) {
                    if (TextUtils.equals(info.list_person.get(i).getClassId(), s)) {
                        puids += (info.list_person.get(i).getPuid() + ",");
                    }
                }

                // Drops the trailing comma, so "11,12," becomes "11,12", which split turns into
                // ["11","12"]. A class reached from both branches appears twice, once with an
                // empty list.
                if (puids.length() >= 1) {
                    puids = puids.substring(0, puids.length() - 1);
                }

                // studentIds is a String[] here but a List in the first pass; Gson writes both as
                // JSON arrays.
                item.put("studentIds", puids.split(","));
                classes.add(item);
            }
        }

        if (classes.isEmpty()) {
            return "";
        }
        return GsonHolder.gson().toJson(classes);
    }

    public static String toPersonIdsJson(SelPersonInfo info) {
        List<Map<String, Object>> persons = new ArrayList<>();
        // Only the people returned by getPersonList(10) are listed, each as id (the uid) and name.
        for (ContactPersonInfo p : info.getPersonList(10)) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", p.getUid());
            item.put("name", p.getName());
            persons.add(item);
        }
        if (persons.isEmpty()) {
            return "";
        }
        return GsonHolder.gson().toJson(persons);
    }

    public static String toPersonDetailsJson(SelPersonInfo info) {
        List<Map<String, Object>> persons = new ArrayList<>();
        for (ContactPersonInfo p : info.getList_person_all()) {
            Map<String, Object> item = new HashMap<>();
            // Null or empty email, phone and fid are each sent as "", so every entry always
            // carries all three keys.
            if (p.getEmail() != null && p.getEmail().length() != 0) {
                item.put("email", p.getEmail());
            } else {
                item.put("email", "");
            }
            if (p.getPhone() != null && p.getPhone().length() != 0) {
                item.put("phone", p.getPhone());
            } else {
                item.put("phone", "");
            }
            if (p.getFid() != null && p.getFid().length() != 0) {
                item.put("fid", p.getFid());
            } else {
                item.put("fid", "");
            }
            item.put("name", p.getName());
            item.put("puid", p.getPuid());
            persons.add(item);
        }
        if (persons.isEmpty()) {
            return "";
        }
        return GsonHolder.gson().toJson(persons);
    }

    /**
     * 收件人
     */
    public static String toSelectedReceiversJson(SelPersonInfo info) {
        // Only departments and CommonReceiver selections become entries. People, groups, classes
        // and chat groups are skipped by this method.
        List<NoticePersonnelInfo> receivers = new ArrayList<>();
        boolean isIntelligenceDept = false;
        for (SelReceiverInfo receiver : info.getSelDataInfo()) {
            Parcelable obj = receiver.getObj();
            NoticePersonnelInfo e = null;
            if (obj instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo contactDepartmentInfo = (ContactsDepartmentInfo) obj;
                //如果是智能部门需要特殊处理
                isIntelligenceDept = (contactDepartmentInfo.getOpen() == 2 && ContactManager.isAddressBookUnit(contactDepartmentInfo.getFid()));
                LogFacade.createWriter().logger().i(TAG, "togen_zhinengbumen----" + (isIntelligenceDept) + "-" + receiverType + "-" + contactDepartmentInfo.getName() + "-" + contactDepartmentInfo.getId() + "-" + contactDepartmentInfo.getDeptConfigJson());
                // A department is kept only if receiverType is 1, its receive type is 1, or it is
                // an intelligent department (open == 2 and its fid is an address-book unit). Any
                // other department produces no entry.
                if (receiverType == 1 || contactDepartmentInfo.getNoticeReceiveType() == 1 || isIntelligenceDept) {
                    //智能部门或者普通部门公告才有
                    e = new NoticePersonnelInfo();
                    e.setType(16);
                    // A type-16 entry carries the department fid as id and the department id in
                    // ext.
                    e.setId(contactDepartmentInfo.getFid());
                    e.setName(contactDepartmentInfo.getName());
                    e.setExt(contactDepartmentInfo.getId());
                }
            } else if (obj instanceof CommonReceiver) {//公共收件人类型
                CommonReceiver commonReceiver = (CommonReceiver) obj;
                LogFacade.createWriter().logger().i(TAG, "togen_zhinengbumen----" + "type=" + commonReceiver.getType() + "-name=" + commonReceiver.getName() + "-ext=" + commonReceiver.getExt());
                e = new NoticePersonnelInfo();
                e.setType(commonReceiver.getType());
                e.setName(commonReceiver.getName());
                e.setId(commonReceiver.getId());
                e.setExt(commonReceiver.getExt());
            }
            if (e != null) {
                receivers.add(e);
            }
            // Collection stops at 20 entries. For example, 25 qualifying selections yield only the
            // first 20 in selection order.
            if (receivers.size() >= 20) {
                break;
            }
        }
        // Returns null, not an empty string, when nothing qualifies.
        if (receivers.isEmpty()) {
            return null;
        }
        return GsonHolder.gson().toJson(receivers);
    }

    /**
     * 抄送人
     */
    public static String toCcReceiversJson(SelPersonInfo info) {
        // Values are all strings, so each entry serializes as a flat JSON object keyed by
        // type-specific fields.
        List<Map> cs = new ArrayList<>();
        boolean isIntelligenceDept = false;
        for (SelReceiverInfo receiver : info.getSelDataInfo()) {
            Map<String, String> c = null;
            Parcelable obj = receiver.getObj();
            // Calls toString on every selected object, so each selection must hold a non-null
            // object.
            LogFacade.createWriter().logger().i(TAG, "tocc----" + obj.toString());
            if (obj instanceof ContactPersonInfo) {
                ContactPersonInfo p = (ContactPersonInfo) obj;
                c = new HashMap<>();
                c.put("name", p.getName());
                c.put("puid", p.getPuid());
                c.put("type", "1");
            } else if (obj instanceof Group) {
                Group g = (Group) obj;
                c = new HashMap<>();
                c.put("name", g.getName());
                c.put("circleId", g.getId());
                c.put("type", "2");
            } else if (obj instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo contactDepartmentInfo = (ContactsDepartmentInfo) obj;
                c = new HashMap<>();
                //如果是智能部门需要特殊处理
                isIntelligenceDept = (contactDepartmentInfo.getOpen() == 2 && ContactManager.isAddressBookUnit(contactDepartmentInfo.getFid()));
                LogFacade.createWriter().logger().i(TAG, "cs_zhinengbumen----" + (isIntelligenceDept) + "-" + receiverType + "-" + contactDepartmentInfo.getName() + "-" + contactDepartmentInfo.getId() + "-" + contactDepartmentInfo.getDeptConfigJson());
                // This uses the same test as the recipient converter. A department that fails it
                // is still sent, but as type "3" with deptId, instead of being dropped.
                if (receiverType == 1 || contactDepartmentInfo.getNoticeReceiveType() == 1 || isIntelligenceDept) {
                    //智能部门或者普通部门公告才有
                    c.put("type", "16");
                    c.put("id", contactDepartmentInfo.getFid());
                    c.put("name", contactDepartmentInfo.getName());
                    c.put("ext", contactDepartmentInfo.getId());
                } else {
                    c.put("name", contactDepartmentInfo.getName());
                    c.put("deptId", contactDepartmentInfo.getId());
                    c.put("type", "3");
                }
            } else if (obj instanceof Clazz) {
                Clazz clazz = (Clazz) obj;
                c = new HashMap<>();
                c.put("name", clazz.name);
                c.put("clazzId", clazz.id);
                c.put("type", "4");
            } else if (obj instanceof AttChatGroup) {
                AttChatGroup chatGroup = (AttChatGroup) obj;
                c = new HashMap<>();
                c.put("name", chatGroup.getGroupName());
                c.put("chatId", chatGroup.getGroupId());
                c.put("type", String.valueOf(3 + 3));
            } else if (obj instanceof CommonReceiver) {//公共收件人类型
                CommonReceiver commonReceiver = (CommonReceiver) obj;
                LogFacade.createWriter().logger().i(TAG, "cs_zhinengbumen----" + "type=" + commonReceiver.getType() + "-name=" + commonReceiver.getName() + "-ext=" + commonReceiver.getExt());
                c = new HashMap<>();
                // The int type of the CommonReceiver is converted to a string to match the other
                // string values in the map.
                c.put("type", commonReceiver.getType() + "");
                c.put("id", commonReceiver.getId());
                c.put("name", commonReceiver.getName());
                c.put("ext", commonReceiver.getExt());
            }
            // This method has no 20-entry cap, unlike the two receiver converters.
            cs.add(c);
        }
        if (cs.isEmpty()) {
            return "";
        }
        return GsonHolder.gson().toJson(cs);
    }

    /**
     * Maps each selection to a NoticePersonnelInfo with a numeric type: person 1, circle group 2,
     * department 3 or 16, class 4, chat group 6, and CommonReceiver its own type. Other kinds are
     * skipped.
     */
    public static ArrayList<NoticePersonnelInfo> toUploadReceivers(SelPersonInfo info) {
        ArrayList<NoticePersonnelInfo> noticePersonnelInfos = new ArrayList<>();
        boolean isIntelligenceDept = false;
        for (SelReceiverInfo receiver : info.getSelDataInfo()) {
            NoticePersonnelInfo r = null;
            Parcelable obj = receiver.getObj();
            LogFacade.createWriter().logger().i(TAG, "getUploadReceiver----" + obj.toString());
            if (obj instanceof ContactPersonInfo) {
                ContactPersonInfo p = (ContactPersonInfo) obj;
                r = new NoticePersonnelInfo();
                r.setType(1);
                r.setName(p.getName());
                r.setPuid(p.getPuid());
            } else if (obj instanceof Group) {
                Group g = (Group) obj;
                r = new NoticePersonnelInfo();
                r.setType(2);
                r.setName(g.getName());
                r.setCircleId(g.getId());

            } else if (obj instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo contactDepartmentInfo = (ContactsDepartmentInfo) obj;
                r = new NoticePersonnelInfo();
                //如果是智能部门需要特殊处理
                isIntelligenceDept = (contactDepartmentInfo.getOpen() == 2 && ContactManager.isAddressBookUnit(contactDepartmentInfo.getFid()));
                LogFacade.createWriter().logger().i(TAG, "zhinengbumen----" + (isIntelligenceDept) + "-" + receiverType + "-" + contactDepartmentInfo.getName() + "-" + contactDepartmentInfo.getId() + "-" + contactDepartmentInfo.getDeptConfigJson());
                // Same test as the CC converter. The fallback is type 3 with the department id in
                // deptId.
                if (receiverType == 1 || contactDepartmentInfo.getNoticeReceiveType() == 1 || isIntelligenceDept) {
                    //智能部门或者普通部门公告才有
                    r.setType(16);
                    r.setId(contactDepartmentInfo.getFid());
                    r.setName(contactDepartmentInfo.getName());
                    r.setExt(contactDepartmentInfo.getId());
                } else {
                    r.setType(3);
                    r.setName(contactDepartmentInfo.getName());
                    r.setDeptId(contactDepartmentInfo.getId());
                }
            } else if (obj instanceof Clazz) {
                Clazz clazz = (Clazz) obj;
                r = new NoticePersonnelInfo();
                r.setType(4);
                r.setName(clazz.name);
                r.setClazzId(clazz.id);
            } else if (obj instanceof AttChatGroup) {
                AttChatGroup chatGroup = (AttChatGroup) obj;
                r = new NoticePersonnelInfo();
                r.setType(6);
                r.setName(chatGroup.getGroupName());
                r.setChatId(chatGroup.getGroupId());
            } else if (obj instanceof CommonReceiver) {//公共收件人类型
                CommonReceiver commonReceiver = (CommonReceiver) obj;
                LogFacade.createWriter().logger().i(TAG, "zhinengbumen----" + "type=" + commonReceiver.getType() + "-name=" + commonReceiver.getName() + "-ext=" + commonReceiver.getExt());
                r = new NoticePersonnelInfo();
                r.setType(commonReceiver.getType());
                r.setName(commonReceiver.getName());
                r.setId(commonReceiver.getId());
                r.setExt(commonReceiver.getExt());
            }
            if (r != null) {
                noticePersonnelInfos.add(r);
            }
            // At most 20 receivers are returned, in selection order.
            if (noticePersonnelInfos.size() >= 20) {
                break;
            }
        }
        // Returns null rather than an empty list when nothing qualifies.
        if (noticePersonnelInfos.isEmpty()) {
            return null;
        }
        return noticePersonnelInfos;
    }

    public static String toUploadReceiversJson(SelPersonInfo info) {
        // When toUploadReceivers returns null, Gson's toJson yields the string "null".
        return GsonHolder.gson().toJson(toUploadReceivers(info));
    }

    /**
     * Call before the receiver converters, because the value is read on every later conversion.
     */
    public static void setReceiverType(int type) {
        receiverType = type;
    }
}
