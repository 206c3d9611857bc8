package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudCopyRightResponse extends CloudBaseResponse {
    private CopyRight data;

    public CopyRight getData() {
        return data;
    }

    public void setData(CopyRight data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must go first because the Parcel constructor calls super(in) before it reads
        // data. Writing data first would make the base class read data's bytes.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudCopyRightResponse() {
    }

    public CloudCopyRightResponse(Parcel in) {
        super(in);
        this.data = in.readParcelable(CopyRight.class.getClassLoader());
    }

    /**
     * Rebuilds responses through the Parcel constructor, which runs the base-class read first.
     */
    public static final Parcelable.Creator<CloudCopyRightResponse> CREATOR = new Creator<CloudCopyRightResponse>() {
        @Override
        public CloudCopyRightResponse createFromParcel(Parcel source) {
            return new CloudCopyRightResponse(source);
        }

        @Override
        public CloudCopyRightResponse[] newArray(int size) {
            return new CloudCopyRightResponse[size];
        }
    };

    /**
     * Payload of the response; every field is null after the no-arg constructor.
     */
    public static class CopyRight implements Parcelable {
        private UserInfo userInfo;
        private String   puid;
        private String   intro;
        private String   objectid;

        public String getIntro() {
            return intro;
        }

        public String getObjectid() {
            return objectid;
        }

        public String getPuid() {
            return puid;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setObjectid(String objectid) {
            this.objectid = objectid;
        }

        public void setPuid(String puid) {
            this.puid = puid;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public CopyRight() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is userInfo, puid, intro, objectid, and the Parcel constructor reads in
            // the same order.
            dest.writeParcelable(this.userInfo, flags);
            dest.writeString(this.puid);
            dest.writeString(this.intro);
            dest.writeString(this.objectid);
        }

        /**
         * Mirrors writeToParcel; userInfo comes back null if null was written.
         */
        public CopyRight(Parcel in) {
            this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
            this.puid = in.readString();
            this.intro = in.readString();
            this.objectid = in.readString();
        }

        public static final Parcelable.Creator<CopyRight> CREATOR = new Creator<CopyRight>() {
            @Override
            public CopyRight createFromParcel(Parcel source) {
                return new CopyRight(source);
            }

            @Override
            public CopyRight[] newArray(int size) {
                return new CopyRight[size];
            }
        };

        /**
         * Person details attached to the payload. schoolid is the only int field and defaults to
         * 0.
         */
        public static class UserInfo implements Parcelable {
            private String puid;
            private int    schoolid;
            private String nickname;
            private String photo;
            private String schoolname;
            private String realname;

            public String getNickname() {
                return nickname;
            }

            public String getPhoto() {
                return photo;
            }

            public String getPuid() {
                return puid;
            }

            public String getRealname() {
                return realname;
            }

            public int getSchoolid() {
                return schoolid;
            }

            public String getSchoolname() {
                return schoolname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public void setPuid(String puid) {
                this.puid = puid;
            }

            public void setRealname(String realname) {
                this.realname = realname;
            }

            public void setSchoolid(int schoolid) {
                this.schoolid = schoolid;
            }

            public void setSchoolname(String schoolname) {
                this.schoolname = schoolname;
            }

            public UserInfo() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order is puid, schoolid, nickname, photo, schoolname, realname. A misplaced
                // read among the strings would swap their values without any error.
                dest.writeString(this.puid);
                dest.writeInt(this.schoolid);
                dest.writeString(this.nickname);
                dest.writeString(this.photo);
                dest.writeString(this.schoolname);
                dest.writeString(this.realname);
            }

            /**
             * Reads the six fields in write order.
             */
            public UserInfo(Parcel in) {
                this.puid = in.readString();
                this.schoolid = in.readInt();
                this.nickname = in.readString();
                this.photo = in.readString();
                this.schoolname = in.readString();
                this.realname = in.readString();
            }

            public static final Parcelable.Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
                @Override
                public UserInfo createFromParcel(Parcel source) {
                    return new UserInfo(source);
                }

                @Override
                public UserInfo[] newArray(int size) {
                    return new UserInfo[size];
                }
            };
        }
    }


}
