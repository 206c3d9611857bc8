/*
 * Bundles a discussion's images, its DiscussDetail body, a name and several reply and prompt
 * settings, so the whole record can travel in an Intent or Bundle as one Parcelable. writeToParcel
 * writes the image list first and the DiscussDetail last. The Parcel constructor mirrors exactly
 * that order, which differs from the order the fields are declared in. The image list is rebuilt
 * element by element through DiscussImage.CREATOR, so DiscussImage's own field order is part of
 * this record's format too.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DiscussionDetail implements Parcelable{

    /**
     * Written with writeTypedList, so a null list is restored as null rather than empty, and an
     * empty list comes back as an empty ArrayList.
     */
    private List<DiscussImage> imagesInfos;
    private DiscussDetail detail;
    private String name;
    private int noAllowReply;
    private int enableReplyWords;
    private int enableReplyTimes;
    private int isPrompt;
    /**
     * Kept as a long and parceled with writeLong/readLong, unlike the int settings above; changing
     * its type means changing both sides.
     */
    private long promptBeforeTime;

    public DiscussionDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DiscussDetail getDetail() {
        return detail;
    }

    public int getEnableReplyTimes() {
        return enableReplyTimes;
    }

    public int getEnableReplyWords() {
        return enableReplyWords;
    }

    public List<DiscussImage> getImagesInfos() {
        return imagesInfos;
    }

    public int getIsPrompt() {
        return isPrompt;
    }

    public String getName() {
        return name;
    }

    public int getNoAllowReply() {
        return noAllowReply;
    }

    public long getPromptBeforeTime() {
        return promptBeforeTime;
    }

    public void setDetail(DiscussDetail detail) {
        this.detail = detail;
    }

    public void setEnableReplyTimes(int enableReplyTimes) {
        this.enableReplyTimes = enableReplyTimes;
    }

    public void setEnableReplyWords(int enableReplyWords) {
        this.enableReplyWords = enableReplyWords;
    }

    public void setImagesInfos(List<DiscussImage> imagesInfos) {
        this.imagesInfos = imagesInfos;
    }

    public void setIsPrompt(int isPrompt) {
        this.isPrompt = isPrompt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoAllowReply(int noAllowReply) {
        this.noAllowReply = noAllowReply;
    }

    public void setPromptBeforeTime(long promptBeforeTime) {
        this.promptBeforeTime = promptBeforeTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.imagesInfos);
        dest.writeString(this.name);
        dest.writeInt(this.noAllowReply);
        dest.writeInt(this.enableReplyWords);
        dest.writeInt(this.enableReplyTimes);
        dest.writeInt(this.isPrompt);
        dest.writeLong(this.promptBeforeTime);
        // Detail goes last although it is declared second; the constructor also reads it last, and
        // it may be null.
        dest.writeParcelable(this.detail, flags);
    }

    public DiscussionDetail(Parcel in) {
        // createTypedArrayList returns a new ArrayList whose elements are built by
        // DiscussImage.CREATOR.
        this.imagesInfos = in.createTypedArrayList(DiscussImage.CREATOR);
        this.name = in.readString();
        this.noAllowReply = in.readInt();
        this.enableReplyWords = in.readInt();
        this.enableReplyTimes = in.readInt();
        this.isPrompt = in.readInt();
        this.promptBeforeTime = in.readLong();
        this.detail = in.readParcelable(DiscussDetail.class.getClassLoader());
    }

    public static final Creator<DiscussionDetail> CREATOR = new Creator<DiscussionDetail>() {
        @Override
        public DiscussionDetail createFromParcel(Parcel source) {
            return new DiscussionDetail(source);
        }

        @Override
        public DiscussionDetail[] newArray(int size) {
            return new DiscussionDetail[size];
        }
    };
}
