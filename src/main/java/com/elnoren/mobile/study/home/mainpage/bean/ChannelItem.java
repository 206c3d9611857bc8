package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel (tab) of the home page's recommendations: its id, its title ("channel"), the channel it
 * belongs under and its own sub-channels. The screens add made-up channels with their own ids
 * (0 the recommend tab, -100 "all" under a parent, Integer.MAX_VALUE the sort entry).
 */
public class ChannelItem implements Parcelable {

    private int id;
    private String channel;
    private int parentId;
    private List<ChannelItem> children;

    public ChannelItem() {
    }

    public ChannelItem(int id, String channel) {
        this.id = id;
        this.channel = channel;
    }

    protected ChannelItem(Parcel in) {
        id = in.readInt();
        channel = in.readString();
        parentId = in.readInt();
        children = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel in) {
            return new ChannelItem(in);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(channel);
        dest.writeInt(parentId);
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public List<ChannelItem> getChildren() {
        return children == null ? new ArrayList<ChannelItem>() : children;
    }
}
