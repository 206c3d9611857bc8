/*
 * Holds the outcome of one scan: the size of the decoded image and one Scan per code found, each
 * with its text and corner points. One constructor wraps manually entered text and the other wraps
 * decoded codes, and only the first can set the input flag. Both classes are Parcelable and write
 * their fields in a fixed order that their Parcel constructors read back, so a result can be
 * returned in an Intent extra.
 */
package com.elnoren.android.scan;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ScanResult implements Parcelable {
    /**
     * 当前图片宽度
     */
    public final int imageWidth;
    /**
     * 当前图片高度
     */
    public final int imageHeight;
    /**
     * 扫描到的二维码数据
     */
    public final Scan[] scans;
    /**
     * 是否为输入
     */
    private final boolean input;

    /**
     * Manual input has no image, so width and height are 0 and the single Scan gets four points at
     * the origin. Any code that reads corners 0 to 3, such as toString, therefore still finds four
     * entries.
     */
    public ScanResult(String content, boolean input) {
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.scans = new Scan[] {
                new Scan(content, new Point[] {new Point(), new Point(), new Point(), new Point()}),
        };
        this.input = input;
    }

    /**
     * Decoded results always have input set to false.
     */
    public ScanResult(int imageWidth, int imageHeight, Scan[] scans) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.scans = scans;
        this.input = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("image size: ").append(imageWidth).append("x").append(imageHeight);
        sb.append("\n").append("input: ").append(input);
        sb.append("\n").append("scans: ");
        // A null scans array prints nothing after the label, and each Scan is read as having at
        // least four corner points.
        if (scans != null) {
            for (int i = 0; i < scans.length; i++) {
                Scan scan = scans[i];
                sb.append("\n").append(scan.content).append("\n");
                sb.append("[");
                sb.append("(").append(scan.cornerPoints[0].x).append(", ").append(scan.cornerPoints[0].y).append("), ");
                sb.append("(").append(scan.cornerPoints[1].x).append(", ").append(scan.cornerPoints[1].y).append("), ");
                sb.append("(").append(scan.cornerPoints[2].x).append(", ").append(scan.cornerPoints[2].y).append("), ");
                sb.append("(").append(scan.cornerPoints[3].x).append(", ").append(scan.cornerPoints[3].y).append(")");
                sb.append("]");
            }
        }
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor below, with the boolean last as a
        // single byte.
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
        // writeTypedArray accepts a null array and createTypedArray then returns null, so a null
        // scans array survives the round trip.
        dest.writeTypedArray(this.scans, flags);
        dest.writeByte((byte) (this.input ? 1 : 0));
    }

    public ScanResult(Parcel in) {
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        this.scans = in.createTypedArray(Scan.CREATOR);
        this.input = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ScanResult> CREATOR = new Parcelable.Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel source) {return new ScanResult(source);}

        @Override
        public ScanResult[] newArray(int size) {return new ScanResult[size];}
    };

    public static class Scan implements Parcelable {
        /**
         * 扫描的二维码文字内容
         */
        public final String content;
        /**
         * 四个角坐标数据
         */
        public final Point[] cornerPoints;

        public Scan(String content, Point[] cornerPoints) {
            this.content = content;
            this.cornerPoints = cornerPoints;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // content may be null, since writeString and readString carry null through.
            dest.writeString(this.content);
            dest.writeTypedArray(this.cornerPoints, flags);
        }

        public Scan(Parcel in) {
            this.content = in.readString();
            this.cornerPoints = in.createTypedArray(Point.CREATOR);
        }

        public static final Creator<Scan> CREATOR = new Creator<Scan>() {
            @Override
            public Scan createFromParcel(Parcel source) {return new Scan(source);}

            @Override
            public Scan[] newArray(int size) {return new Scan[size];}
        };
    }
}
