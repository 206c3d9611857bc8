package com.elnoren.mobile.ocr;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One OCR-recognized text fragment with its raw location and a mapped Rect, passable between
 * components via Parcel.
 */
public class WordsResult implements Parcelable {

    public static final Parcelable.Creator<WordsResult> CREATOR = new Parcelable.Creator<WordsResult>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public WordsResult createFromParcel( Parcel source ) {
            return new WordsResult( source );
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public WordsResult[] newArray( int size ) {
            return new WordsResult[ size ];
        }
    };

    /**
     * 识别出的文字
     */
    private String words;
    /**
     * 识别出的文字的位置
     */
    private OcrLocation location;
    /**
     * {@link #location} 映射后的位置
     */
    private Rect locationMapping;

    /**
     * Leaves all fields null until the setters are called.
     */
    public WordsResult(){}

    @Override
    public int describeContents(){
        // No file descriptors are written, so no special contents flags.
        return 0;
    }

    public OcrLocation getLocation(){
        return location;
    }

    public Rect getLocationMapping(){
        return locationMapping;
    }

    public String getWords(){
        return words;
    }

    public void setLocation( OcrLocation location ){
        this.location = location;
    }

    public void setLocationMapping( Rect locationMapping ){
        this.locationMapping = locationMapping;
    }

    public void setWords( String words ){
        this.words = words;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ){
        dest.writeString( words );
        // Nested Parcelables carry their class name, so null location or locationMapping
        // round-trips as null; the reader needs a class loader that can resolve OcrLocation.
        dest.writeParcelable( location, flags );
        dest.writeParcelable( locationMapping, flags );
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (words, location,
     * locationMapping); changing one side without the other shifts every later read and corrupts
     * the object.
     */
    public WordsResult( Parcel in ){
        words = in.readString();
        location = in.readParcelable( OcrLocation.class.getClassLoader() );
        locationMapping = in.readParcelable( Rect.class.getClassLoader() );
    }
}
