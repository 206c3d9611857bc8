/*
 * NoteBook subtype that also records a parent NoteBook. convert builds one from a source notebook
 * and a parent, copying the source's fields one by one and deriving pcid from the parent. When
 * parcelled, the superclass fields come first and the parent follows.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteBook;

public class NoteBookInfo extends NoteBook {
    private NoteBook parent;

    public NoteBookInfo() {
    }
    
    /**
     * super(in) consumes the NoteBook part first, then the parent is read with NoteBook's class
     * loader, in the same order writeToParcel writes them.
     */
    public NoteBookInfo(Parcel in) {
        super(in);
        this.parent = in.readParcelable(NoteBook.class.getClassLoader());
    }
    
    /**
     * Builds a new instance and leaves the source untouched; any NoteBook field not set here keeps
     * its default. pcid becomes the parent's cid, or "" when parent is null; for example, a source
     * with cid "a" and a parent with cid "b" gives cid "a" and pcid "b".
     */
    public static NoteBookInfo convert(NoteBook squre, NoteBook parent) {
        NoteBookInfo dest = new NoteBookInfo();
        dest.setName(squre.getName());
        dest.setAuthorName(squre.getAuthorName());
        dest.setLogo(squre.getLogo());
        dest.setGroupInfos(squre.getGroupInfos());
        dest.setParent(parent);
        dest.setNumCount(squre.getNumCount());
        dest.setVersion(squre.getVersion());
        dest.setTop(squre.getTop());
        dest.setCategory(squre.getCategory());
        dest.setTag(squre.getTag());
        dest.setSort(squre.getSort());
        dest.setCid(squre.getCid());
        dest.setPcid(parent == null ? "" : parent.getCid());
        dest.setCreaterName(squre.getCreaterName());
        dest.setCreaterPuid(squre.getCreaterPuid());
        dest.setCreaterPic(squre.getCreaterPic());
        dest.setCircleGroupIds(squre.getCircleGroupIds());
        dest.setFriendsGroupIds(squre.getFriendsGroupIds());
        dest.setIntroduce(squre.getIntroduce());
        dest.setEditStatus(squre.getEditStatus());
        dest.setOpenedState(squre.getOpenedState());
        dest.setUpdateTime(squre.getUpdateTime());
        dest.setCreateTime(squre.getCreateTime());
        dest.setDeptIds(squre.getDeptIds());
        dest.setPraiseCount(squre.getPraiseCount());
        dest.setReadCount(squre.getReadCount());
        dest.setReplyCount(squre.getReplyCount());
        dest.setDeleted(squre.getDeleted());
        dest.setIsPraise(squre.getIsPraise());
        dest.setDisplayable(squre.getDisplayable());
        return dest;
    }

    public NoteBook getParent() {
        return parent;
    }

    public void setParent(NoteBook parent) {
        this.parent = parent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data must be written before the parent so the Parcel constructor can read
        // them back in order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.parent, flags);
    }

    /**
     * Parcel finds CREATOR on the concrete class, so declaring it here makes unparcelling yield a
     * NoteBookInfo with its parent instead of a plain NoteBook.
     */
    public static final Parcelable.Creator<NoteBookInfo> CREATOR = new Parcelable.Creator<NoteBookInfo>() {
        @Override
        public NoteBookInfo createFromParcel(Parcel source) {
            return new NoteBookInfo(source);
        }

        @Override
        public NoteBookInfo[] newArray(int size) {
            return new NoteBookInfo[size];
        }
    };

}
