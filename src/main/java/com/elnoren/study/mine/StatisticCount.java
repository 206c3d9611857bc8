/*
 * Plain holder for the read and praise counts of topics and notes plus their totals, carried as a
 * Parcelable. The totals are stored as set and are never computed from the four parts here, so a
 * reader gets whatever value the setter received. All six values are longs that default to zero
 * when unset, and parceling writes and reads them in one fixed order.
 */
package com.elnoren.study.mine;

import android.os.Parcelable;

/**
 * 统计个数
 */
public class StatisticCount implements Parcelable {
    /**
     * 话题点赞数量
     */
    private long topicPraiseCount;

    /**
     * 专题阅读数量
     */
    private long noteReadCount;

    /**
     * 专题点赞数量
     */
    private long notePraiseCount;

    /**
     * 话题阅读数量
     */
    private long topicReadCount;

    /**
     * 总阅读数量(专题+话题)
     */
    private long totalReadCount;

    /**
     * 总点赞数量(专题+话题)
     */
    private long totalPraiseCount;

    public long getNotePraiseCount() {
        return notePraiseCount;
    }

    public long getNoteReadCount() {
        return noteReadCount;
    }

    public long getTopicPraiseCount() {
        return topicPraiseCount;
    }

    public long getTopicReadCount() {
        return topicReadCount;
    }

    public long getTotalPraiseCount() {
        return totalPraiseCount;
    }

    public long getTotalReadCount() {
        return totalReadCount;
    }

    public void setNotePraiseCount(long notePraiseCount) {
        this.notePraiseCount = notePraiseCount;
    }

    public void setNoteReadCount(long noteReadCount) {
        this.noteReadCount = noteReadCount;
    }

    public void setTopicPraiseCount(long topicPraiseCount) {
        this.topicPraiseCount = topicPraiseCount;
    }

    public void setTopicReadCount(long topicReadCount) {
        this.topicReadCount = topicReadCount;
    }

    public void setTotalPraiseCount(long totalPraiseCount) {
        this.totalPraiseCount = totalPraiseCount;
    }

    public void setTotalReadCount(long totalReadCount) {
        this.totalReadCount = totalReadCount;
    }

    public StatisticCount() {

    }

    public static final Parcelable.Creator<StatisticCount> CREATOR = new Parcelable.Creator<StatisticCount>() {
        @Override
        public StatisticCount createFromParcel(android.os.Parcel source) {
            return new StatisticCount(source);
        }

        @Override
        public StatisticCount[] newArray(int size) {
            return new StatisticCount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The six longs are written in field-declaration order, which differs from the getter
        // order; the Parcel constructor reads them in exactly this order, so adding or moving a
        // field means changing both places together.
        dest.writeLong(this.topicPraiseCount);
        dest.writeLong(this.noteReadCount);
        dest.writeLong(this.notePraiseCount);
        dest.writeLong(this.topicReadCount);
        dest.writeLong(this.totalReadCount);
        dest.writeLong(this.totalPraiseCount);
    }

    /**
     * Reads the same six longs that writeToParcel wrote; any mismatch would silently shift values,
     * e.g. the topic read count landing in the total read count.
     */
    public StatisticCount(android.os.Parcel in) {
        this.topicPraiseCount = in.readLong();
        this.noteReadCount = in.readLong();
        this.notePraiseCount = in.readLong();
        this.topicReadCount = in.readLong();
        this.totalReadCount = in.readLong();
        this.totalPraiseCount = in.readLong();
    }
}
