/*
 * Parcelable wrapper for one chosen member, holding an int memberType plus optional person,
 * department and group objects. The Parcel constructor and writeToParcel share one field order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;

@SuppressWarnings("unused")
public class ChooseMember implements Parcelable {

    private int memberType;
    private ContactPersonInfo personal;
    private ContactsDepartmentInfo department;
    private Group group;

    /**
     * Leaves every reference null and memberType 0.
     */
    public ChooseMember() {
    }

    /**
     * Declares three kinds, but memberType is stored as a plain int and nothing in this class
     * converts between the two.
     */
    public enum MEMBER_TYPE {
        PERSONAL,
        DEPARTMENT,
        GROUP;
    }

    /**
     * Reads the type, then the three nested objects in write order. Any of them may be null, since
     * writeParcelable records null and readParcelable returns it. Each read uses its own class's
     * loader so the nested type can be found.
     */
    public ChooseMember(Parcel in) {
        memberType = in.readInt();
        personal = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        department = in.readParcelable(ContactsDepartmentInfo.class.getClassLoader());
        group = in.readParcelable(Group.class.getClassLoader());
    }

    public static final Creator<ChooseMember> CREATOR = new Creator<ChooseMember>() {
        @Override
        public ChooseMember createFromParcel(Parcel in) {
            return new ChooseMember(in);
        }

        @Override
        public ChooseMember[] newArray(int size) {
            return new ChooseMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ContactsDepartmentInfo getDepartment() {
        return department;
    }

    public Group getGroup() {
        return group;
    }

    public int getMemberType() {
        return memberType;
    }

    public ContactPersonInfo getPersonal() {
        return personal;
    }

    public void setDepartment(ContactsDepartmentInfo department) {
        this.department = department;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setPersonal(ContactPersonInfo personal) {
        this.personal = personal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: type, person, department, group.
        dest.writeInt(memberType);
        dest.writeParcelable(personal, flags);
        dest.writeParcelable(department, flags);
        dest.writeParcelable(group, flags);
    }
}
