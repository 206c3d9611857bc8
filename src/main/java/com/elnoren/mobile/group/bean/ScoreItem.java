/*
 * Carries rating statistics and the allowed score range so they can pass through an Android
 * Parcel: a count (total_num), a total (total_score), my_score and an average (avg_score). Values
 * are stored as given, and no method computes avg_score from total_score and total_num. The nested
 * range is parcelled as its own object after the four numbers. Both classes read their fields back
 * in the order they write them.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评分统计及评分范围
 */
public class ScoreItem implements Parcelable {
    private int total_num;
    private float total_score;
    private float my_score;
    /**
     * Kept as a double while the totals are floats, so the parcel writes eight bytes for it and
     * four for each float. The reads must use the matching types or later fields shift.
     */
    private double avg_score;
    private ScoreRange scoreRange;

    public ScoreItem() {
    }

    public int getTotal_num() {
        return total_num;
    }

    public float getTotal_score() {
        return total_score;
    }

    public float getMy_score() {
        return my_score;
    }

    public double getAvg_score() {
        return avg_score;
    }

    public ScoreRange getScoreRange() {
        return scoreRange;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public void setTotal_score(float total_score) {
        this.total_score = total_score;
    }

    public void setMy_score(float my_score) {
        this.my_score = my_score;
    }

    public void setAvg_score(double avg_score) {
        this.avg_score = avg_score;
    }

    public void setScoreRange(ScoreRange scoreRange) {
        this.scoreRange = scoreRange;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total_num);
        dest.writeFloat(this.total_score);
        dest.writeFloat(this.my_score);
        dest.writeDouble(this.avg_score);
        // writeParcelable stores the range's class name with its data, so the readParcelable call
        // in the Parcel constructor can locate ScoreRange.CREATOR. A null range reads back as
        // null.
        dest.writeParcelable(this.scoreRange, flags);
    }

    public ScoreItem(Parcel in) {
        this.total_num = in.readInt();
        this.total_score = in.readFloat();
        this.my_score = in.readFloat();
        this.avg_score = in.readDouble();
        this.scoreRange = in.readParcelable(ScoreRange.class.getClassLoader());
    }

    public static final Creator<ScoreItem> CREATOR = new Creator<ScoreItem>() {
        @Override
        public ScoreItem createFromParcel(Parcel source) {
            return new ScoreItem(source);
        }

        @Override
        public ScoreItem[] newArray(int size) {
            return new ScoreItem[size];
        }
    };

    /**
     * Holds the minimum and maximum score as floats, and no check keeps minscore at or below
     * maxscore. Its only constructor reads from a Parcel, min first and then max, matching
     * writeToParcel.
     */
    public static class ScoreRange implements Parcelable {
        private float minscore;
        private float maxscore;

        public ScoreRange(Parcel in) {
            this.minscore = in.readFloat();
            this.maxscore = in.readFloat();
        }

        public float getMinscore() {
            return minscore;
        }

        public float getMaxscore() {
            return maxscore;
        }

        public void setMinscore(float minscore) {
            this.minscore = minscore;
        }

        public void setMaxscore(float maxscore) {
            this.maxscore = maxscore;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.minscore);
            dest.writeFloat(this.maxscore);
        }

        public static final Parcelable.Creator<ScoreRange> CREATOR = new Parcelable.Creator<ScoreRange>() {
            @Override
            public ScoreRange createFromParcel(Parcel source) {
                return new ScoreRange(source);
            }

            @Override
            public ScoreRange[] newArray(int size) {
                return new ScoreRange[size];
            }
        };
    }
}
