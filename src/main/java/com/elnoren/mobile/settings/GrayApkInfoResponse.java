/*
 * Carries a response made of a message, an error message, an integer result code and an optional
 * nested Data object, which in turn holds one ApkInfoPart with a limit, a count, a flag, a
 * message, a download URL and a version string. Each of the three classes can be sent through an
 * Android Parcel. Its writeToParcel writes the fields in a fixed order, and its Parcel constructor
 * reads them back in that same order. The nested objects travel with writeParcelable and are
 * rebuilt by their own CREATOR, while plain getters and setters let other code fill or read the
 * values.
 */
package com.elnoren.mobile.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class GrayApkInfoResponse implements Parcelable {
    private String msg;
    private String errorMsg;
    private int result;
    private Data data;

    /**
     * Leaves every field at its Java default (null strings, result 0, data null) until the setters
     * fill it.
     */
    public GrayApkInfoResponse() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    public Data getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order msg, errorMsg, result, data must stay identical to the read order in the
        // Parcel constructor; swapping two writes makes the reader put values into the wrong
        // fields.
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.result);
        // writeParcelable records the class name before the payload, and a null data is written as
        // a null marker that reads back as null.
        dest.writeParcelable(this.data, flags);
    }

    public GrayApkInfoResponse(Parcel in) {
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.result = in.readInt();
        // The class loader of Data is passed so readParcelable can resolve the class name stored
        // by writeParcelable.
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR when unparceling; newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<GrayApkInfoResponse> CREATOR = new Parcelable.Creator<GrayApkInfoResponse>() {
        @Override
        public GrayApkInfoResponse createFromParcel(Parcel source) {
            return new GrayApkInfoResponse(source);
        }

        @Override
        public GrayApkInfoResponse[] newArray(int size) {
            return new GrayApkInfoResponse[size];
        }
    };

    public static class Data implements Parcelable {

        /**
         * The only field of Data; it may stay null, since writeParcelable and readParcelable both
         * handle null.
         */
        private ApkInfoPart apkInfo_part;

        public Data() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        public ApkInfoPart getApkInfo_part() {
            return apkInfo_part;
        }

        public void setApkInfo_part(ApkInfoPart apkInfo_part) {
            this.apkInfo_part = apkInfo_part;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel form of Data is just the nested ApkInfoPart, so the Parcel constructor
            // below reads exactly one value.
            dest.writeParcelable(this.apkInfo_part, flags);
        }

        public Data(Parcel in) {
            this.apkInfo_part = in.readParcelable(ApkInfoPart.class.getClassLoader());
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

        public static class ApkInfoPart implements Parcelable {
            private int partLimitNum;
            private String partmessage;
            private String partdownloadurl;
            private int havePart;
            private String partversion;
            private int partNum;

            public ApkInfoPart() {
            }

            public int getHavePart() {
                return havePart;
            }

            public int getPartLimitNum() {
                return partLimitNum;
            }

            public int getPartNum() {
                return partNum;
            }

            public String getPartdownloadurl() {
                return partdownloadurl;
            }

            public String getPartmessage() {
                return partmessage;
            }

            public String getPartversion() {
                return partversion;
            }

            public void setHavePart(int havePart) {
                this.havePart = havePart;
            }

            public void setPartLimitNum(int partLimitNum) {
                this.partLimitNum = partLimitNum;
            }

            public void setPartNum(int partNum) {
                this.partNum = partNum;
            }

            public void setPartdownloadurl(String partdownloadurl) {
                this.partdownloadurl = partdownloadurl;
            }

            public void setPartmessage(String partmessage) {
                this.partmessage = partmessage;
            }

            public void setPartversion(String partversion) {
                this.partversion = partversion;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Six values go out in the order int, String, String, int, String, int, and the
                // Parcel constructor below reads them in the same sequence, so a new field must be
                // added at matching positions in both.
                dest.writeInt(this.partLimitNum);
                dest.writeString(this.partmessage);
                dest.writeString(this.partdownloadurl);
                dest.writeInt(this.havePart);
                dest.writeString(this.partversion);
                dest.writeInt(this.partNum);
            }

            public ApkInfoPart(Parcel in) {
                this.partLimitNum = in.readInt();
                this.partmessage = in.readString();
                this.partdownloadurl = in.readString();
                this.havePart = in.readInt();
                this.partversion = in.readString();
                this.partNum = in.readInt();
            }

            public static final Parcelable.Creator<ApkInfoPart> CREATOR = new Parcelable.Creator<ApkInfoPart>() {
                @Override
                public ApkInfoPart createFromParcel(Parcel source) {
                    return new ApkInfoPart(source);
                }

                @Override
                public ApkInfoPart[] newArray(int size) {
                    return new ApkInfoPart[size];
                }
            };
        }
    }
}
