/*
 * Response that reports whether a dedicated live room may be viewed and shown. It holds the
 * inherited base response fields plus a nested SyncClazzRoom with two int flags. The outer class
 * chains parceling to its base class and then writes the nested object, which parcels itself. Both
 * levels read in the order they write: base fields, then data; inside data, hasPermission, then
 * show.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncClassRoomResponse extends CourseBaseResponse {

    /**
     * Declared on the subclass so that a parceled instance is rebuilt as a SyncClassRoomResponse
     * rather than as the base type.
     */
    public static final Parcelable.Creator<SyncClassRoomResponse> CREATOR = new Parcelable.Creator<SyncClassRoomResponse>() {
        @Override
        public SyncClassRoomResponse createFromParcel(Parcel source) {
            return new SyncClassRoomResponse(source);
        }

        @Override
        public SyncClassRoomResponse[] newArray(int size) {
            return new SyncClassRoomResponse[size];
        }
    };
    /*响应实体*/
    private SyncClazzRoom data;

    public SyncClassRoomResponse() {
    }

    public SyncClazzRoom getData() {
        return data;
    }

    public void setData(SyncClazzRoom data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public SyncClassRoomResponse(Parcel in) {
        super(in);
        // The SyncClazzRoom class loader lets readParcelable resolve the nested CREATOR. A null
        // data object round-trips as null.
        this.data = in.readParcelable(SyncClazzRoom.class.getClassLoader());
    }

    public static class SyncClazzRoom implements Parcelable {

        public static final Parcelable.Creator<SyncClazzRoom> CREATOR = new Parcelable.Creator<SyncClazzRoom>() {
            @Override
            public SyncClazzRoom createFromParcel(Parcel source) {
                return new SyncClazzRoom(source);
            }

            @Override
            public SyncClazzRoom[] newArray(int size) {
                return new SyncClazzRoom[size];
            }
        };
        /*是否有权限查看专属直播间*/
        private int hasPermission;
        /*是否显示专属直播间*/
        private int show;

        public SyncClazzRoom() {
        }

        public int getHasPermission() {
            return hasPermission;
        }

        public void setHasPermission(int hasPermission) {
            this.hasPermission = hasPermission;
        }

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Both flags are plain ints. An instance made by the no-argument constructor holds 0
            // in each, and that 0 round-trips unchanged.
            dest.writeInt(this.hasPermission);
            dest.writeInt(this.show);
        }

        public SyncClazzRoom(Parcel in) {
            this.hasPermission = in.readInt();
            this.show = in.readInt();
        }
    }
}
