/*
 * Wraps one TopicBody and declares Android Parcelable support, with CREATOR handing unparcelling
 * to the Parcel constructor.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicBody;

public class TopicRewardHeader implements Parcelable {


    private TopicBody topicBody;
    public TopicRewardHeader() {
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Reads nothing from the parcel, matching writeToParcel, which writes nothing. Any field added
     * to one must be added to the other at the same position.
     */
    public TopicRewardHeader(Parcel in) {
    }

    public static final Creator<TopicRewardHeader> CREATOR = new Creator<TopicRewardHeader>() {
        @Override
        public TopicRewardHeader createFromParcel(Parcel in) {
            return new TopicRewardHeader(in);
        }

        @Override
        public TopicRewardHeader[] newArray(int size) {
            return new TopicRewardHeader[size];
        }
    };
}
