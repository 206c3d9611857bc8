/*
 * Describes a file category by a string resource for its label, a drawable for its icon and a
 * mutable item count, and makes it Parcelable. Six shared instances cover the image, video, audio,
 * document, APK and zip categories.
 */
package com.elnoren.files;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

class Category implements Parcelable {

    /**
     * These constants are shared, non-final instances whose count field any holder can change.
     */
    public static Category IMAGE = new Category(R.string.cx_files_category_image, R.mipmap.cx_files_ic_category_image_40dp);
    public static Category VIDEO = new Category(R.string.cx_files_category_video, R.mipmap.cx_files_ic_category_video_40dp);
    public static Category AUDIO = new Category(R.string.cx_files_category_audio, R.mipmap.cx_files_ic_category_audio_40dp);
    public static Category DOCUMENT = new Category(R.string.cx_files_category_document, R.mipmap.cx_files_ic_category_document_40dp);
    public static Category APK = new Category(R.string.cx_files_category_apk, R.mipmap.cx_files_ic_category_apk_40dp);
    public static Category ZIP = new Category(R.string.cx_files_category_zip, R.mipmap.cx_files_ic_category_zip_40dp);

    @DrawableRes
    public final int icon;

    @StringRes
    public final int category;

    public int count;

    public Category(@StringRes int category, @DrawableRes int icon) {
        this.icon = icon;
        this.category = category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as icon, category, count, and the Parcel constructor reads them in
        // that order. An unparceled object is a new instance, so it is never identical to one of
        // the shared constants above.
        dest.writeInt(this.icon);
        dest.writeInt(this.category);
        dest.writeInt(this.count);
    }

    public Category(Parcel in) {
        this.icon = in.readInt();
        this.category = in.readInt();
        this.count = in.readInt();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
