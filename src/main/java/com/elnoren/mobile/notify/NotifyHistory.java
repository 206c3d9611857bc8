/*
 * Stores one notification recipient. targetType says which kind of model the raw json text holds.
 * The typed getters parse json on first use and cache the result. getName picks a getter by
 * targetType to produce a display name. For receiver groups, the record holds a list of nested
 * NotifyHistory entries. createReceverGroupId derives a stable id from their ids, and getName
 * joins their names. Parcelling carries the scalar fields, the cached models and the nested list,
 * so a restored object can skip re-parsing.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.content.GsonHolder;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.util.DocumentNameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通知记录
 */
public class NotifyHistory implements Parcelable {
    /**
     * May be overwritten by createReceverGroupId with a hash of the member ids.
     */
    private String id;
    private String userId;
    /**
     * Holds one of the TARGET_TYPE constants; getName returns null for any other value.
     */
    private int targetType;
    /**
     * Source text for every lazy getter; which model it actually parses into depends on
     * targetType.
     */
    private String json;
    private long updateTime;
    private int useType;
    private int notifyType;
    /**
     * This field and the next five are caches filled from json on first access, or set directly
     * through setters.
     */
    private Group group;
    private ContactsDepartmentInfo contactsDepartmentInfo;
    private Clazz clazz;
    private ContactPersonInfo contactPersonInfo;
    private AttChatGroup attChatGroup;
    private CommonReceiver mCommonReceiver;
    /**
     * Members of a receiver group; may be null until set, unparcelled or parsed by
     * getListReceverGroup.
     */
    private List<NotifyHistory> listReceverGroup;

    public static final int TARGET_TYPE_GROUP = 1;
    public static final int TARGET_TYPE_DEPT = 2;
    public static final int TARGET_TYPE_PERSON = 3;
    public static final int TARGET_TYPE_COURSE = 4;
    public static final int TARGET_TYPE_CHAT_GROUP = 5;
    // 通知接收组
    public static final int TARGET_TYPE_NOTICE_RECEIVER_GROUP = 6;
    public static final int TARGET_TYPE_UNIT = 7;
    public static final int TARGET_TYPE_UNIT_DEPT = 8;


    /**
     * 生成为通知接收组id
     */
    public String createReceverGroupId() {
        // Reads the field directly, not getListReceverGroup, so a group known only as json text is
        // not parsed here and yields null.
        if (listReceverGroup != null && !listReceverGroup.isEmpty()) {
            List<String> targetIds = new ArrayList<>();
            for (NotifyHistory temp : listReceverGroup) {
                if (!TextUtils.isEmpty(temp.getId())) {
                    targetIds.add(temp.getId());
                }
            }
            // Returns null and leaves id unchanged when no member has a non-empty id.
            if (targetIds.isEmpty()) {
                return null;
            }
            // Sorting makes the result independent of member order. For example, members with ids
            // "b", "a" and one empty id give the list ["a","b"], the same as members "a", "b" in
            // any order, so both produce the same md5 id.
            Collections.sort(targetIds);
            this.id = DocumentNameUtils.md5(GsonHolder.gson().toJson(targetIds).toString());
        } else {
            return null;
        }
        return id;
    }

    public Group getGroup() {
        // Parsed once and then cached, so a later setJson does not change the returned object
        // unless the cache is reset with setGroup(null). The other typed getters below follow the
        // same pattern.
        if (group == null) {
            group = GsonHolder.gson().fromJson(getJson()
                    , Group.class);
        }
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public ContactsDepartmentInfo getContactsDepartmentInfo() {
        if (contactsDepartmentInfo == null) {
            contactsDepartmentInfo = GsonHolder.gson().fromJson(getJson(),
                    ContactsDepartmentInfo.class);
        }
        return contactsDepartmentInfo;
    }

    public void setContactsDepartmentInfo(ContactsDepartmentInfo contactsDepartmentInfo) {
        this.contactsDepartmentInfo = contactsDepartmentInfo;
    }

    public Clazz getClazz() {
        if (clazz == null) {
            clazz = GsonHolder.gson().fromJson(getJson()
                    , Clazz.class);
        }
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public ContactPersonInfo getContactPersonInfo() {
        if (contactPersonInfo == null) {
            contactPersonInfo = GsonHolder.gson().fromJson(getJson()
                    , ContactPersonInfo.class);
        }
        return contactPersonInfo;
    }

    public void setContactPersonInfo(ContactPersonInfo contactPersonInfo) {
        this.contactPersonInfo = contactPersonInfo;
    }

    public AttChatGroup getAttChatGroup() {
        if (attChatGroup == null) {
            attChatGroup = GsonHolder.gson().fromJson(getJson()
                    , AttChatGroup.class);
        }
        return attChatGroup;
    }

    public void setAttChatGroup(AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<NotifyHistory> getListReceverGroup() {
        if (listReceverGroup == null) {
            // Parses json as an array of NotifyHistory, so for a receiver group the json holds the
            // member records.
            listReceverGroup = GsonHolder.gson().fromJson(json
                    , new com.google.gson.reflect.TypeToken<ArrayList<NotifyHistory>>() {
                    }.getType());
        }
        return listReceverGroup;
    }

    public void setListReceverGroup(List<NotifyHistory> listReceverGroup) {
        this.listReceverGroup = listReceverGroup;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    /**
     * Has no setter and is not written to the parcel, so after unparcelling it is parsed again
     * from json.
     */
    public CommonReceiver getCommonReceiver() {
        if (mCommonReceiver == null) {
            mCommonReceiver = GsonHolder.gson().fromJson(getJson()
                    , CommonReceiver.class);
        }
        return mCommonReceiver;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getName() {
        // The dispatch goes by targetType alone; the json must match the chosen model, or the
        // getter returns an object with the wrong fields.
        if (targetType == TARGET_TYPE_GROUP) {
            return getGroup().getName();
        } else if (targetType == TARGET_TYPE_DEPT) {
            return getContactsDepartmentInfo().getName();
        } else if (targetType == TARGET_TYPE_PERSON) {
            return getContactPersonInfo().getName();
        } else if (targetType == TARGET_TYPE_COURSE) {
            return getClazz().name;
        } else if (targetType == TARGET_TYPE_CHAT_GROUP) {
            return getAttChatGroup().getGroupName();
        } else if (targetType == TARGET_TYPE_NOTICE_RECEIVER_GROUP) {
            // Like createReceverGroupId, this reads the field and does not parse json.
            if (listReceverGroup != null && !listReceverGroup.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (NotifyHistory temp : listReceverGroup) {
                    // Recurses into each member's getName. Names "A" and "B" build "A、B、", and the
                    // trailing separator is then removed to give "A、B".
                    sb.append(temp.getName() + "、");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            } else {
                return null;
            }
        } else if (targetType == TARGET_TYPE_UNIT
                || targetType == TARGET_TYPE_UNIT_DEPT) {
            return getCommonReceiver().getName();
        }
        return null;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly; mCommonReceiver
     * is not written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.id);
        dest.writeInt(this.targetType);
        dest.writeString(this.json);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.useType);
        dest.writeInt(this.notifyType);
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.contactsDepartmentInfo, flags);
        dest.writeParcelable(this.clazz, flags);
        dest.writeParcelable(this.contactPersonInfo, flags);
        dest.writeParcelable(this.attChatGroup, flags);
        // Members are written with their own writeToParcel, so nested groups are parcelled
        // recursively.
        dest.writeTypedList(this.listReceverGroup);
    }

    public NotifyHistory() {
    }

    public NotifyHistory(Parcel in) {
        this.userId = in.readString();
        this.id = in.readString();
        this.targetType = in.readInt();
        this.json = in.readString();
        this.updateTime = in.readLong();
        this.useType = in.readInt();
        this.notifyType = in.readInt();
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.contactsDepartmentInfo = in.readParcelable(ContactsDepartmentInfo.class.getClassLoader());
        this.clazz = in.readParcelable(Clazz.class.getClassLoader());
        this.contactPersonInfo = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        this.attChatGroup = in.readParcelable(AttChatGroup.class.getClassLoader());
        // Rebuilds the members through this class's own CREATOR, mirroring writeTypedList.
        this.listReceverGroup = in.createTypedArrayList(NotifyHistory.CREATOR);
    }

    /**
     * Android looks up this field by name to rebuild NotifyHistory objects, including each nested
     * group member.
     */
    public static final Parcelable.Creator<NotifyHistory> CREATOR = new Parcelable.Creator<NotifyHistory>() {
        @Override
        public NotifyHistory createFromParcel(Parcel source) {
            return new NotifyHistory(source);
        }

        @Override
        public NotifyHistory[] newArray(int size) {
            return new NotifyHistory[size];
        }
    };
}
