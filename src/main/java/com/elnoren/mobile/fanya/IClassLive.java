/*
 * Holds the state of a classroom live session: an int field for an unfinished live and an optional
 * nested ClassroomLive record with ids, times, status values and a stream name. Both classes
 * implement Parcelable. The outer class writes the nested record with writeParcelable, so
 * ClassroomLive's class name goes into the stream and is resolved with its class loader when read.
 * Each class keeps its own fixed field order, shared by its writeToParcel and its Parcel
 * constructor.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class IClassLive implements Parcelable {
    /**
     * This is an int, not a boolean, and this class does not interpret its values.
     */
    private int hasUnfinishedClassroomLive;
    private ClassroomLive classroomLive;

    public IClassLive() {
    }

    public int getHasUnfinishedClassroomLive() {
        return hasUnfinishedClassroomLive;
    }

    public void setHasUnfinishedClassroomLive(int hasUnfinishedClassroomLive) {
        this.hasUnfinishedClassroomLive = hasUnfinishedClassroomLive;
    }

    public ClassroomLive getClassroomLive() {
        return classroomLive;
    }

    public void setClassroomLive(ClassroomLive classroomLive) {
        this.classroomLive = classroomLive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested record is written before the int, the reverse of declaration order, and the
        // constructor reads in this same reversed order. A null classroomLive is allowed and reads
        // back as null.
        dest.writeParcelable(this.classroomLive, flags);
        dest.writeInt(this.hasUnfinishedClassroomLive);
    }

    public IClassLive(Parcel in) {
        // ClassroomLive's class loader lets Parcel find the nested class from the name that
        // writeParcelable stored.
        this.classroomLive = in.readParcelable(ClassroomLive.class.getClassLoader());
        this.hasUnfinishedClassroomLive = in.readInt();
    }

    public static final Parcelable.Creator<IClassLive> CREATOR = new Parcelable.Creator<IClassLive>() {
        @Override
        public IClassLive createFromParcel(Parcel source) {
            return new IClassLive(source);
        }

        @Override
        public IClassLive[] newArray(int size) {
            return new IClassLive[size];
        }
    };

    /**
     * It is static, so it can be created and parcelled without an IClassLive instance;
     * readParcelable finds its CREATOR through the stored class name.
     */
    public static class ClassroomLive implements Parcelable {
        /**
         * The ids are strings except uid, which is an int; the times are longs and the status
         * fields are ints.
         */
        private String audioLiveId;
        private String vdoid;
        private String courseId;
        private String id;
        private long startTime;
        private int status;
        private int taskCheckClassroomStatus;
        private long taskCheckClassroomTime;
        private int uid;
        private long updateTime;
        private String streamName;

        public ClassroomLive() {
        }

        public String getAudioLiveId() {
            return audioLiveId;
        }

        public void setAudioLiveId(String audioLiveId) {
            this.audioLiveId = audioLiveId;
        }

        public String getVdoid() {
            return vdoid;
        }

        public void setVdoid(String vdoid) {
            this.vdoid = vdoid;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getTaskCheckClassroomStatus() {
            return taskCheckClassroomStatus;
        }

        public void setTaskCheckClassroomStatus(int taskCheckClassroomStatus) {
            this.taskCheckClassroomStatus = taskCheckClassroomStatus;
        }

        public long getTaskCheckClassroomTime() {
            return taskCheckClassroomTime;
        }

        public void setTaskCheckClassroomTime(long taskCheckClassroomTime) {
            this.taskCheckClassroomTime = taskCheckClassroomTime;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getStreamName() {
            return streamName;
        }

        public void setStreamName(String streamName) {
            this.streamName = streamName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Eleven fields are written in declaration order: four id strings, startTime, status,
            // taskCheckClassroomStatus, taskCheckClassroomTime, uid, updateTime, streamName. The
            // constructor must read the same types in the same sequence. For example, reading
            // startTime with readInt would take only four of its eight bytes and misalign every
            // field after it.
            dest.writeString(this.audioLiveId);
            dest.writeString(this.vdoid);
            dest.writeString(this.courseId);
            dest.writeString(this.id);
            dest.writeLong(this.startTime);
            dest.writeInt(this.status);
            dest.writeInt(this.taskCheckClassroomStatus);
            dest.writeLong(this.taskCheckClassroomTime);
            dest.writeInt(this.uid);
            dest.writeLong(this.updateTime);
            dest.writeString(this.streamName);
        }

        public ClassroomLive(Parcel in) {
            this.audioLiveId = in.readString();
            this.vdoid = in.readString();
            this.courseId = in.readString();
            this.id = in.readString();
            this.startTime = in.readLong();
            this.status = in.readInt();
            this.taskCheckClassroomStatus = in.readInt();
            this.taskCheckClassroomTime = in.readLong();
            this.uid = in.readInt();
            this.updateTime = in.readLong();
            this.streamName = in.readString();
        }

        /**
         * readParcelable needs this because it looks up a static field named CREATOR on the class
         * it resolves.
         */
        public static final Parcelable.Creator<ClassroomLive> CREATOR = new Parcelable.Creator<ClassroomLive>() {
            @Override
            public ClassroomLive createFromParcel(Parcel source) {
                return new ClassroomLive(source);
            }

            @Override
            public ClassroomLive[] newArray(int size) {
                return new ClassroomLive[size];
            }
        };
    }
}
