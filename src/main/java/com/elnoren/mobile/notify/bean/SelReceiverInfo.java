/*
 * Wraps one selected receiver (a person, class, chat group, group, department or common receiver)
 * as a Parcelable together with an int type code. The Parcelable constructor picks the code from
 * the object's runtime class, while the no-arg constructor leaves both fields for the setters.
 * Equality and hashing look only at the wrapped object, so two wrappers around the same receiver
 * match whatever their type codes.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.Objects;

public class SelReceiverInfo implements Parcelable {

    public static final int TYPE_PERSON = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_DEPARTMENT = 3;
    public static final int TYPE_CHATGROUP = 4;
    public static final int TYPE_CLAZZ = 5;
    public static final int TYPE_COMMON = 6;

    private int type;
    private Parcelable obj;

    public SelReceiverInfo() {

    }

    /**
     * The checks run top to bottom and the first matching instanceof wins, so an object that is an
     * instance of two listed types gets the earlier code. A null or unlisted object gives 0.
     */
    public SelReceiverInfo(Parcelable obj) {
        this.obj = obj;
        if (obj instanceof ContactPersonInfo) {
            type = TYPE_PERSON;
        } else if (obj instanceof Clazz) {
            type = TYPE_CLAZZ;
        } else if (obj instanceof AttChatGroup) {
            type = TYPE_CHATGROUP;
        } else if (obj instanceof Group) {
            type = TYPE_GROUP;
        } else if (obj instanceof ContactsDepartmentInfo) {
            type = TYPE_DEPARTMENT;
        }else if(obj instanceof CommonReceiver){
            type = TYPE_COMMON;
        }else{
            type = 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public int getType() {
        return type;
    }

    public Parcelable getObj() {
        return obj;
    }

    public void setObj(Parcelable obj) {
        this.obj = obj;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // writeParcelable records the object's class name along with its data, which lets
        // readParcelable rebuild the right receiver type. A null obj is written and read back as
        // null.
        dest.writeParcelable(this.obj, flags);
    }

    public SelReceiverInfo(Parcel in) {
        this.type = in.readInt();
        // Using this class's loader means the receiver classes must be loadable by it.
        // Otherwise reading back the object fails.
        this.obj = in.readParcelable(SelReceiverInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<SelReceiverInfo> CREATOR = new Parcelable.Creator<SelReceiverInfo>() {
        @Override
        public SelReceiverInfo createFromParcel(Parcel source) {
            return new SelReceiverInfo(source);
        }

        @Override
        public SelReceiverInfo[] newArray(int size) {
            return new SelReceiverInfo[size];
        }
    };


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() == o.getClass()) {
            SelReceiverInfo that = (SelReceiverInfo) o;
            return Objects.equals(this.obj, that.obj);
        }

        // For an argument that is not a SelReceiverInfo, the comparison is handed to that
        // argument. For example, a ContactPersonInfo whose equals accepts the wrapped object makes
        // this return true.
        return o.equals(obj);
    }

    @Override
    public int hashCode() {
        // Objects.hash of a single value gives 31 plus that value's hashCode, or 31 when obj is
        // null, consistent with equals comparing only obj.
        return Objects.hash(obj);
    }
}
