/*
 * Parcelable holder for two int codes and a list of SourceNotebook entries, kept in the field
 * named source_circles. Fields are written and read in the fixed order type, source_type, list, so
 * the write method and the Parcel constructor must change together. Its layout matches
 * DestinationInfo4Group except for the list's element type.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DestinationInfo4NoteBook implements Parcelable {

    private int type;
    private int source_type;
    private List<SourceNotebook> source_circles;

    public int getType() {
        return type;
    }

    public List<SourceNotebook> getSource_circles() {
        return source_circles;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_circles(List<SourceNotebook> source_circles) {
        this.source_circles = source_circles;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.source_type);
        // A null list is written as length -1 and comes back as null from createTypedArrayList.
        dest.writeTypedList(this.source_circles);
    }

    public DestinationInfo4NoteBook() {
    }

    public DestinationInfo4NoteBook(Parcel in) {
        this.type = in.readInt();
        this.source_type = in.readInt();
        // Rebuilds each entry through SourceNotebook.CREATOR, so the element type written must be
        // SourceNotebook.
        this.source_circles = in.createTypedArrayList(SourceNotebook.CREATOR);
    }

    /**
     * Used by Parcel to rebuild the object, for example from FormParams4Notebook.readParcelable.
     */
    public static final Parcelable.Creator<DestinationInfo4NoteBook> CREATOR = new Parcelable.Creator<DestinationInfo4NoteBook>() {
        @Override
        public DestinationInfo4NoteBook createFromParcel(Parcel source) {
            return new DestinationInfo4NoteBook(source);
        }

        @Override
        public DestinationInfo4NoteBook[] newArray(int size) {
            return new DestinationInfo4NoteBook[size];
        }
    };
}
