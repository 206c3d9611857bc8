/*
 * Holds the editor's launch settings: source image, output path and type, compression quality,
 * gallery insertion, menu choices and colors. Callers fill it through the setters. It is
 * Parcelable, so it can be flattened into a Parcel and rebuilt from one. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order, and CREATOR uses that
 * constructor to rebuild instances.
 */
package com.elnoren.imageeditlibrary;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.common.view.BottomItem;

import java.util.ArrayList;

/**
 * 启动参数
 */
public class EditorParams implements Parcelable {

    private Uri imageUri;//图片地址
    private String outputPath;//保存路径
    private int outputType;//保存类型
    /**
     * Defaults to true only for instances built with the no-arg constructor; the Parcel
     * constructor always overwrites it from the stream.
     */
    private boolean insertGallery = true;//是否加入相册
    private int compressQuality;//质量
    private int showMenu;//显示菜单的功能
    private ArrayList<BottomItem> menuList;//显示菜单的功能
    private String backgroundColor;//背景颜色
    private String coverColor;//透明颜色----半透明背景颜色

    public EditorParams() {
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getCompressQuality() {
        return compressQuality;
    }

    public String getCoverColor() {
        return coverColor;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public ArrayList<BottomItem> getMenuList() {
        return menuList;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getOutputType() {
        return outputType;
    }

    public int getShowMenu() {
        return showMenu;
    }

    public boolean isInsertGallery() {
        return insertGallery;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    public void setCoverColor(String coverColor) {
        this.coverColor = coverColor;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setInsertGallery(boolean insertGallery) {
        this.insertGallery = insertGallery;
    }

    public void setMenuList(ArrayList<BottomItem> menuList) {
        this.menuList = menuList;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    public void setShowMenu(int showMenu) {
        this.showMenu = showMenu;
    }

    @Override
    public int describeContents() {
        // No special content flags are reported for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: Uri, path, type, quality, showMenu, menu list, two
        // colors, then the gallery flag last.
        dest.writeParcelable(this.imageUri, flags);
        dest.writeString(this.outputPath);
        dest.writeInt(this.outputType);
        dest.writeInt(this.compressQuality);
        dest.writeInt(this.showMenu);
        // A null list is written as a -1 length marker, and createTypedArrayList turns that back
        // into null rather than an empty list.
        dest.writeTypedList(menuList);
        dest.writeString(this.backgroundColor);
        dest.writeString(this.coverColor);
        // The flag is stored as a byte of 1 or 0; on reading, any nonzero byte becomes true.
        dest.writeByte(this.insertGallery ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads must mirror writeToParcel step for step; swapping two reads would shift every later
     * value into the wrong field.
     */
    public EditorParams(Parcel in) {
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
        this.outputPath = in.readString();
        this.outputType = in.readInt();
        this.compressQuality = in.readInt();
        this.showMenu = in.readInt();
        this.menuList = in.createTypedArrayList(BottomItem.CREATOR);
        this.backgroundColor = in.readString();
        this.coverColor = in.readString();
        this.insertGallery = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances, and newArray only allocates an
     * empty typed array.
     */
    public static final Creator<EditorParams> CREATOR = new Creator<EditorParams>() {
        @Override
        public EditorParams createFromParcel(Parcel source) {
            return new EditorParams(source);
        }

        @Override
        public EditorParams[] newArray(int size) {
            return new EditorParams[size];
        }
    };
}
