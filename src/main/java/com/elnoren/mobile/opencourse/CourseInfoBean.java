/*
 * Holds course-info data carried as a message attachment and moves it between Android components
 * by parceling. The outer bean keeps a class id and a list of attachments, each attachment wraps
 * one lesson record plus an integer type, and the lesson record holds an id and six strings. At
 * every level writeToParcel writes fields in a fixed order and the Parcel constructor reads them
 * back in that same order. Nested levels are written by calling the inner type's own writeToParcel
 * and rebuilt through its CREATOR.
 */
package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CourseInfoBean implements Parcelable {

    private int classId;
    private List<AttachmentBean> attachment;

    /**
     * Reads in exactly the order writeToParcel writes, the int first and then the typed list;
     * swapping them would read the list's length prefix as the class id. A list written as null
     * comes back as null, not as an empty list.
     */
    public CourseInfoBean(Parcel in) {
        classId = in.readInt();
        attachment = in.createTypedArrayList(AttachmentBean.CREATOR);
    }

    /**
     * Android looks up this public static field by the name CREATOR when rebuilding instances from
     * a Parcel or Intent extras.
     */
    public static final Creator<CourseInfoBean> CREATOR = new Creator<CourseInfoBean>() {
        @Override
        public CourseInfoBean createFromParcel(Parcel in) {
            return new CourseInfoBean(in);
        }

        @Override
        public CourseInfoBean[] newArray(int size) {
            return new CourseInfoBean[size];
        }
    };

    public List<AttachmentBean> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<AttachmentBean> attachment) {
        this.attachment = attachment;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(classId);
        // writeTypedList writes the size and then each element's own writeToParcel output, which
        // is the layout createTypedArrayList with AttachmentBean.CREATOR reads back.
        dest.writeTypedList(attachment);
    }

    /**
     * One entry in the attachment list: a nested lesson record and an integer type code.
     */
    public static class AttachmentBean implements Parcelable {

        private AttLessonBean att_lesson;
        private int attachmentType;

        public AttachmentBean(Parcel in) {
            // readParcelable needs a class loader that can find AttLessonBean; the matching
            // writeParcelable stores the class name ahead of the data, so a null lesson is written
            // and read back as null.
            att_lesson = in.readParcelable(AttLessonBean.class.getClassLoader());
            attachmentType = in.readInt();
        }

        public static final Creator<AttachmentBean> CREATOR = new Creator<AttachmentBean>() {
            @Override
            public AttachmentBean createFromParcel(Parcel in) {
                return new AttachmentBean(in);
            }

            @Override
            public AttachmentBean[] newArray(int size) {
                return new AttachmentBean[size];
            }
        };

        public AttLessonBean getAtt_lesson() {
            return att_lesson;
        }

        public void setAtt_lesson(AttLessonBean att_lesson) {
            this.att_lesson = att_lesson;
        }

        public int getAttachmentType() {
            return attachmentType;
        }

        public void setAttachmentType(int attachmentType) {
            this.attachmentType = attachmentType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Lesson first, type second, mirroring the constructor above.
            dest.writeParcelable(att_lesson, flags);
            dest.writeInt(attachmentType);
        }

        /**
         * Flat lesson record of one int followed by six strings; any of the strings may be null
         * and round-trips as null through writeString and readString.
         */
        public static class AttLessonBean implements Parcelable {

            private int id;
            private String imageurl;
            private String name;
            private String uid;
            private String loginname;
            private String uname;
            private String surl;

            /**
             * Order is id, imageurl, name, uid, loginname, uname, surl; a new field must go in at
             * the same position here and in writeToParcel.
             */
            public AttLessonBean(Parcel in) {
                id = in.readInt();
                imageurl = in.readString();
                name = in.readString();
                uid = in.readString();
                loginname = in.readString();
                uname = in.readString();
                surl = in.readString();
            }

            public static final Creator<AttLessonBean> CREATOR = new Creator<AttLessonBean>() {
                @Override
                public AttLessonBean createFromParcel(Parcel in) {
                    return new AttLessonBean(in);
                }

                @Override
                public AttLessonBean[] newArray(int size) {
                    return new AttLessonBean[size];
                }
            };

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getImageurl() {
                return imageurl;
            }

            public void setImageurl(String imageurl) {
                this.imageurl = imageurl;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getLoginname() {
                return loginname;
            }

            public void setLoginname(String loginname) {
                this.loginname = loginname;
            }

            public String getUname() {
                return uname;
            }

            public void setUname(String uname) {
                this.uname = uname;
            }

            public String getSurl() {
                return surl;
            }

            public void setSurl(String surl) {
                this.surl = surl;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(imageurl);
                dest.writeString(name);
                dest.writeString(uid);
                dest.writeString(loginname);
                dest.writeString(uname);
                dest.writeString(surl);
            }
        }
    }
}
