/*
 * Carries permission data on top of the base response as three nested parcelable levels. The outer
 * object writes the parent's fields and then a Data; Data writes the admin flag as a byte, the
 * role int and then a UserAuth; UserAuth writes nine ints. Each Parcel constructor reads its level
 * in the same order and rebuilds the next level through readParcelable with that nested class's
 * loader, so a change at any level must be mirrored in both its write and read methods.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudUserAuthResponse extends CloudBaseResponse{
    /**
     * Static, so it can be created and parceled without an outer instance; its own CREATOR below
     * rebuilds it.
     */
    public static class Data implements Parcelable {
        /**
         * Parceled as a byte, 1 for true and 0 for false, and read back as true for any nonzero
         * byte.
         */
        private boolean isSuperAdmin;

        public boolean isIsSuperAdmin() {
            return isSuperAdmin;
        }

        public void setIsSuperAdmin(boolean isSuperAdmin) {
            this.isSuperAdmin = isSuperAdmin;
        }

        /**
         * Plain int with no range check; it is written second, right after the admin flag.
         */
        private int role;

        /**
         * Nine int fields, all 0 in a new instance; nothing here limits them to particular values.
         */
        public static class UserAuth implements Parcelable {
            private int download;
            private int move;
            private int upload;
            private int rename;
            private int forward;
            private int save;
            private int create;
            private int delete;
            private int open;

            public int getDownload() {
                return download;
            }

            public void setDownload(int download) {
                this.download = download;
            }

            public int getMove() {
                return move;
            }

            public void setMove(int move) {
                this.move = move;
            }

            public int getUpload() {
                return upload;
            }

            public void setUpload(int upload) {
                this.upload = upload;
            }

            public int getRename() {
                return rename;
            }

            public void setRename(int rename) {
                this.rename = rename;
            }

            public int getForward() {
                return forward;
            }

            public void setForward(int forward) {
                this.forward = forward;
            }

            public int getSave() {
                return save;
            }

            public void setSave(int save) {
                this.save = save;
            }

            public int getCreate() {
                return create;
            }

            public void setCreate(int create) {
                this.create = create;
            }

            public int getDelete() {
                return delete;
            }

            public void setDelete(int delete) {
                this.delete = delete;
            }

            public int getOpen() {
                return open;
            }

            public void setOpen(int open) {
                this.open = open;
            }

            public UserAuth() {

            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // All nine values are ints, so the parcel cannot tell them apart: if move and
                // upload were swapped in only one of the two methods, move 1 and upload 0 would
                // come back as move 0 and upload 1 with no error. Keep this order identical to the
                // constructor below.
                dest.writeInt(this.download);
                dest.writeInt(this.move);
                dest.writeInt(this.upload);
                dest.writeInt(this.rename);
                dest.writeInt(this.forward);
                dest.writeInt(this.save);
                dest.writeInt(this.create);
                dest.writeInt(this.delete);
                dest.writeInt(this.open);
            }

            public UserAuth(Parcel in) {
                this.download = in.readInt();
                this.move = in.readInt();
                this.upload = in.readInt();
                this.rename = in.readInt();
                this.forward = in.readInt();
                this.save = in.readInt();
                this.create = in.readInt();
                this.delete = in.readInt();
                this.open = in.readInt();
            }

            /**
             * readParcelable in Data finds this CREATOR through the UserAuth class loader.
             */
            public static final Parcelable.Creator<UserAuth> CREATOR = new Parcelable.Creator<UserAuth>() {
                @Override
                public UserAuth createFromParcel(Parcel source) {
                    return new UserAuth(source);
                }

                @Override
                public UserAuth[] newArray(int size) {
                    return new UserAuth[size];
                }
            };
        }

        /**
         * May be null; writeParcelable then writes a null marker and readParcelable returns null.
         */
        private UserAuth userAuth;

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public UserAuth getUserAuth() {
            return userAuth;
        }

        public void setUserAuth(UserAuth userAuth) {
            this.userAuth = userAuth;
        }

        public Data() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.isSuperAdmin ? (byte) 1 : (byte) 0);
            dest.writeInt(this.role);
            // Written after role, so Data's constructor reads it last.
            dest.writeParcelable(this.userAuth, flags);
        }

        public Data(Parcel in) {
            this.isSuperAdmin = in.readByte() != 0;
            this.role = in.readInt();
            this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        }

        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    /**
     * Null until set; it is parceled the same way and then read back as null.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public CloudUserAuthResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, and the Parcel constructor calls super(in) first so the base
        // fields are read before data.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudUserAuthResponse(Parcel in) {
        super(in);
        // Data's class loader lets readParcelable find Data.CREATOR.
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

    public static final Creator<CloudUserAuthResponse> CREATOR = new Creator<CloudUserAuthResponse>() {
        @Override
        public CloudUserAuthResponse createFromParcel(Parcel source) {
            return new CloudUserAuthResponse(source);
        }

        @Override
        public CloudUserAuthResponse[] newArray(int size) {
            return new CloudUserAuthResponse[size];
        }
    };
}
