package com.elnoren.mobile.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Deep copies of beans, so an editor can change a copy and compare it with the original. A Parcelable
 * is copied through a Parcel with its own CREATOR; any other bean through its JSON form.
 */
public class ObjectSerializer {

    private static final Gson GSON = new Gson();

    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Parcelable) {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeParcelable((Parcelable) object, 0);
                parcel.setDataPosition(0);
                return (T) parcel.readParcelable(object.getClass().getClassLoader());
            } finally {
                parcel.recycle();
            }
        }
        return (T) GSON.fromJson(GSON.toJson(object), object.getClass());
    }
}
