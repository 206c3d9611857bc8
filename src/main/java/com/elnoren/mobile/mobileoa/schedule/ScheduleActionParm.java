package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ScheduleActionParm implements Parcelable {

    //当前用户
    public String account;
    //当前用户puid
    public String puid;

    /**
     * Defaults to 0 when neither a setter nor a parcel sets it.
     */
    public int clientSource = 0;

    //从派发那边请求过来的行动项
    public List<ServerScheduleData> todos;


    public ScheduleActionParm() {
    }

    public String getAccount() {
        return account;
    }

    public int getClientSource() {
        return clientSource;
    }

    public String getPuid() {
        return puid;
    }

    public List<ServerScheduleData> getTodos() {
        return todos;
    }

    /**
     * Same read sequence as the Parcel constructor, applied to an existing object.
     */
    public void readFromParcel(Parcel in) {
        this.account = in.readString();
        this.puid = in.readString();
        this.clientSource = in.readInt();
        this.todos = in.createTypedArrayList(ServerScheduleData.CREATOR);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setTodos(List<ServerScheduleData> todos) {
        this.todos = todos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeString(this.puid);
        dest.writeInt(this.clientSource);
        // Each element is written through its own writeToParcel, and a null list is read back as
        // null rather than as an empty list.
        dest.writeTypedList(this.todos);
    }

    public ScheduleActionParm(Parcel in) {
        this.account = in.readString();
        this.puid = in.readString();
        this.clientSource = in.readInt();
        this.todos = in.createTypedArrayList(ServerScheduleData.CREATOR);
    }

    public static final Creator<ScheduleActionParm> CREATOR = new Creator<ScheduleActionParm>() {
        @Override
        public ScheduleActionParm createFromParcel(Parcel source) {
            return new ScheduleActionParm(source);
        }

        @Override
        public ScheduleActionParm[] newArray(int size) {
            return new ScheduleActionParm[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 flags no file descriptors in the parcelled data.
        return 0;
    }
}
