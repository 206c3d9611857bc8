/*
 * Holds the promotion list plus several per-user and feature settings, and moves them across a
 * Parcel. writeToParcel and the Parcel constructor visit the fields in one fixed order. Parcel
 * reads are positional, so adding, removing or reordering a field means changing both in step; any
 * mismatch shifts every later read. The empty constructor and setters build an instance field by
 * field, and CREATOR rebuilds one from a Parcel.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.login.model.AboutOtherConfig;

import java.util.List;

public class PromotionData implements Parcelable {

    private List<Ad> ad;

    private Rights rights;

    private PromotionCurUserConfig curUserConfig;

    private String version;

    private int forbidShare;

    /**
     * Starts at -1 rather than 0. An instance made by the empty constructor keeps -1 until the
     * setter runs, while a parceled copy carries whatever value was written.
     */
    private int inviteCodeDuration = -1;

    private int realnameForYunpan;
    private int realnameForAlbumAndCamera;

    private GrayConfig grayConfig;

    private AgreeConfig agreeConfig;

    private AboutOtherConfig aboutOthersConfig;

    private NoteConfig noteConfig;

    public static final Creator<PromotionData> CREATOR = new Creator<PromotionData>() {
        @Override
        public PromotionData createFromParcel(Parcel source) {
            return new PromotionData(source);
        }

        @Override
        public PromotionData[] newArray(int size) {
            return new PromotionData[size];
        }
    };

    public List<Ad> getAd() {
        return ad;
    }

    public void setAd(List<Ad> ad) {
        this.ad = ad;
    }

    public Rights getRights() {
        return rights;
    }

    public void setRights(Rights rights) {
        this.rights = rights;
    }

    public PromotionCurUserConfig getCurUserConfig() {
        return curUserConfig;
    }

    public void setCurUserConfig(PromotionCurUserConfig curUserConfig) {
        this.curUserConfig = curUserConfig;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getForbidShare() {
        return forbidShare;
    }

    public void setForbidShare(int forbidShare) {
        this.forbidShare = forbidShare;
    }

    public int getInviteCodeDuration() {
        return inviteCodeDuration;
    }

    public void setInviteCodeDuration(int inviteCodeDuration) {
        this.inviteCodeDuration = inviteCodeDuration;
    }

    public int getRealnameForYunpan() {
        return realnameForYunpan;
    }

    public void setRealnameForYunpan(int realnameForYunpan) {
        this.realnameForYunpan = realnameForYunpan;
    }

    public GrayConfig getGrayConfig() {
        return grayConfig;
    }

    public void setGrayConfig(GrayConfig grayConfig) {
        this.grayConfig = grayConfig;
    }

    public int getRealnameForAlbumAndCamera() {
        return realnameForAlbumAndCamera;
    }

    public void setRealnameForAlbumAndCamera(int realnameForAlbumAndCamera) {
        this.realnameForAlbumAndCamera = realnameForAlbumAndCamera;
    }

    public AgreeConfig getAgreeConfig() {
        return agreeConfig;
    }

    public void setAgreeConfig(AgreeConfig agreeConfig) {
        this.agreeConfig = agreeConfig;
    }

    public AboutOtherConfig getAboutOthersConfig() {
        return aboutOthersConfig;
    }

    public void setAboutOthersConfig(AboutOtherConfig aboutOthersConfig) {
        this.aboutOthersConfig = aboutOthersConfig;
    }

    public NoteConfig getNoteConfig() {
        return noteConfig;
    }

    public void setNoteConfig(NoteConfig noteConfig) {
        this.noteConfig = noteConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written with writeTypedList, so it must be read back with createTypedArrayList using the
        // same element CREATOR; a null list is written as a marker and comes back null.
        dest.writeTypedList(ad);
        dest.writeParcelable(rights, flags);
        // Nested objects may be null; writeParcelable records that, and readParcelable returns
        // null for them.
        dest.writeParcelable(curUserConfig, flags);
        dest.writeString(version);
        dest.writeInt(forbidShare);
        dest.writeInt(inviteCodeDuration);
        dest.writeInt(realnameForYunpan);
        dest.writeInt(realnameForAlbumAndCamera);
        dest.writeParcelable(grayConfig, flags);
        dest.writeParcelable(agreeConfig, flags);
        dest.writeParcelable(aboutOthersConfig, flags);
        dest.writeParcelable(noteConfig, flags);
    }

    /**
     * Lets the object be built through setters; every int field starts at zero except
     * inviteCodeDuration.
     */
    public PromotionData() {
    }

    public PromotionData(Parcel in) {
        // Reads mirror writeToParcel one for one: the list, rights, user config, version, then the
        // four ints in written order (forbidShare, inviteCodeDuration, then the two realname
        // ints), then the four nested configs.
        this.ad = in.createTypedArrayList(Ad.CREATOR);
        this.rights = in.readParcelable(Rights.class.getClassLoader());
        this.curUserConfig = in.readParcelable(PromotionCurUserConfig.class.getClassLoader());
        this.version = in.readString();
        this.forbidShare = in.readInt();
        this.inviteCodeDuration = in.readInt();
        this.realnameForYunpan = in.readInt();
        this.realnameForAlbumAndCamera = in.readInt();
        this.grayConfig = in.readParcelable(GrayConfig.class.getClassLoader());
        this.agreeConfig = in.readParcelable(AgreeConfig.class.getClassLoader());
        this.aboutOthersConfig = in.readParcelable(AboutOtherConfig.class.getClassLoader());
        this.noteConfig = in.readParcelable(NoteConfig.class.getClassLoader());
    }
}
