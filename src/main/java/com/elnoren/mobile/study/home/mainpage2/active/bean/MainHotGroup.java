/*
 * Extends Group with the latest updated topic string, an essence topic list, a most-praised topic
 * list and the topic to preview on a hot-group card. The parcel holds the Group fields first, then
 * the most-praised list, the essence list and the string, and the Parcel constructor reads them
 * back in that order. The preview topic is not parceled.
 */
package com.elnoren.mobile.study.home.mainpage2.active.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;

import java.util.List;

public class MainHotGroup extends Group {
    private String lastUpdateTopic;
    private List<Topic> essenceList;
    private List<Topic> mostPraiseList;

    /**
     * Transient, so Java serialization skips it, and writeToParcel does not write it. After either
     * round trip it is null, and the view holder then shows no topic preview until setShowHotTopic
     * is called again.
     */
    private transient Topic showHotTopic;

    public MainHotGroup() {
    }

    public List<Topic> getEssenceList() {
        return essenceList;
    }

    public String getLastUpdateTopic() {
        return lastUpdateTopic;
    }

    public List<Topic> getMostPraiseList() {
        return mostPraiseList;
    }

    public Topic getShowHotTopic() {
        return showHotTopic;
    }

    public void setEssenceList(List<Topic> essenceList) {
        this.essenceList = essenceList;
    }

    public void setLastUpdateTopic(String lastUpdateTopic) {
        this.lastUpdateTopic = lastUpdateTopic;
    }

    public void setMostPraiseList(List<Topic> mostPraiseList) {
        this.mostPraiseList = mostPraiseList;
    }

    public void setShowHotTopic(Topic showHotTopic) {
        this.showHotTopic = showHotTopic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its fields first. This matches super(in) reading them first in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.mostPraiseList);
        dest.writeTypedList(this.essenceList);
        dest.writeString(this.lastUpdateTopic);
    }

    public MainHotGroup(Parcel in) {
        super(in);
        // The most-praised list is read before the essence list, mirroring the write order.
        // Swapping either side would swap the two lists.
        this.mostPraiseList = in.createTypedArrayList(Topic.CREATOR);
        this.essenceList = in.createTypedArrayList(Topic.CREATOR);
        this.lastUpdateTopic = in.readString();
    }

    public static final Parcelable.Creator<MainHotGroup> CREATOR = new Parcelable.Creator<MainHotGroup>() {
        @Override
        public MainHotGroup createFromParcel(Parcel source) {
            return new MainHotGroup(source);
        }

        @Override
        public MainHotGroup[] newArray(int size) {
            return new MainHotGroup[size];
        }
    };
}
