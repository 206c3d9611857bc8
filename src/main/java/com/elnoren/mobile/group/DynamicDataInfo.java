/*
 * Holds one feed entry that can carry a note, a notebook, a topic, a circle and a subject, plus an
 * int type that decides which of them getCreateId and getImageCount read. The Parcel constructor
 * and writeToParcel move the same nine values in the same order, five nested Parcelables then four
 * ints. Any field that is added or moved must therefore be changed in both methods together, and
 * CREATOR hands the constructor to Android when the object is rebuilt from a Parcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteInfo;

public class DynamicDataInfo implements Parcelable {
    private NoteInfo note;
    private NoteBookInfo notebook;
    private Topic4Newest topic;
    private Group4Newest circle;
    private DynamicSubject data;
    private int type;
    private int isRecom;
    private int recommend;
    private int isActivity;

    public DynamicDataInfo() {
    }

    public DynamicDataInfo(Parcel in) {
        // Reads must mirror the order in writeToParcel exactly, because a Parcel has no field
        // names and a swapped pair would hand one object's bytes to another object's reader.
        note = in.readParcelable(NoteInfo.class.getClassLoader());
        notebook = in.readParcelable(NoteBookInfo.class.getClassLoader());
        topic = in.readParcelable(Topic4Newest.class.getClassLoader());
        circle = in.readParcelable(Group.class.getClassLoader());
        data = in.readParcelable(DynamicSubject.class.getClassLoader());
        type = in.readInt();
        isRecom = in.readInt();
        recommend = in.readInt();
        isActivity = in.readInt();
    }

    public static final Creator<DynamicDataInfo> CREATOR = new Creator<DynamicDataInfo>() {
        @Override
        public DynamicDataInfo createFromParcel(Parcel in) {
            return new DynamicDataInfo(in);
        }

        @Override
        public DynamicDataInfo[] newArray(int size) {
            return new DynamicDataInfo[size];
        }
    };

    public Group4Newest getCircle() {
        return circle;
    }

    // type 1 is a topic, type 2 is a note
    public String getCreateId() {
        // The creator id comes from the object that matches type, and the topic's id is turned
        // into a String by concatenation. A type other than 1 or 2, or a matching object that is
        // null, gives an empty string; for example, type 2 with note unset returns an empty
        // string.
        if (type == 1 && topic != null) {
            return topic.getCreaterId() + "";
        } else if (type == 2 && note != null) {
            return note.getCreaterId();
        } else {
            return "";
        }
    }

    public DynamicSubject getData() {
        return data;
    }

    /**
     * Images are counted the same type-driven way: type 1 takes the size of the topic's
     * content_imgs list and returns 0 when that list is null, and type 2 asks the note. Every
     * other case, including a null matching object, stays at 0.
     */
    public int getImageCount() {
        int count = 0;
        if (type == 1 && topic != null) {
            if (topic.getContent_imgs() == null) {
                return 0;
            }
            count = topic.getContent_imgs().size();
        } else if (type == 2 && note != null) {
            count = note.getImageCount();
        }
        return count;
    }

    public int getIsActivity() {
        return isActivity;
    }

    public int getIsRecom() {
        return isRecom;
    }

    public NoteInfo getNote() {
        return note;
    }

    public NoteBookInfo getNotebook() {
        return notebook;
    }

    public int getRecommend() {
        return recommend;
    }

    public Topic4Newest getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public void setCircle(Group4Newest circle) {
        this.circle = circle;
    }

    public void setData(DynamicSubject data) {
        this.data = data;
    }

    public void setIsActivity(int isActivity) {
        this.isActivity = isActivity;
    }

    public void setIsRecom(int isRecom) {
        this.isRecom = isRecom;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public void setNotebook(NoteBookInfo notebook) {
        this.notebook = notebook;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public void setTopic(Topic4Newest topic) {
        this.topic = topic;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each nested object with its class name, and a null field is
        // written as a null marker that the constructor reads back as null.
        dest.writeParcelable(note, flags);
        dest.writeParcelable(notebook, flags);
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(data, flags);
        // The four ints come after the nested objects and must stay in this order to match the
        // constructor.
        dest.writeInt(type);
        dest.writeInt(isRecom);
        dest.writeInt(recommend);
        dest.writeInt(isActivity);
    }
}
