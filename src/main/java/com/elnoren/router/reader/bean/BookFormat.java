/*
 * Wraps a book format extension in a Parcelable value that can travel between Android components.
 * Each format has two accepted spellings, with and without a leading dot, and every check ignores
 * case, so "PDF", ".pdf" and "pdf" all match. Instances come only from the static factories or
 * from a Parcel. The factories always store the dotted form, and the instance checks rerun the
 * static checks on the stored string.
 */
package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BookFormat implements Parcelable {

    /**
     * Both the dotted and the bare spelling are kept because input may carry either, and each isX
     * helper tests both.
     */
    public static final String FORMAT_EPUB = ".epub";
    public static final String FORMAT_EPUB2 = "epub";
    public static final String FORMAT_PDF = ".pdf";
    public static final String FORMAT_PDF2 = "pdf";
    public static final String FORMAT_PDG = ".pdg";
    public static final String FORMAT_PDG2 = "pdg";
    public static final String FORMAT_PDZ = ".pdz";
    public static final String FORMAT_PDZ2 = "pdz";
    public static final String FORMAT_PDZX = ".pdzx";
    public static final String FORMAT_PDZX2 = "pdzx";
    public static final String FORMAT_TXT = ".txt";
    public static final String FORMAT_TXT2 = "txt";
    /**
     * Holds the string the instance was built with. When read from a Parcel it may be any value,
     * including null, and with null every isX returns false.
     */
    private final String format;

    /**
     * Private, so outside code can only get an instance through the factories or a Parcel.
     */
    private BookFormat(String format) {
        this.format = format;
    }

    /**
     * Reads the single string that writeToParcel writes, so the two must stay in step.
     */
    public BookFormat(Parcel in) {
        format = in.readString();
    }

    public static final Creator<BookFormat> CREATOR = new Creator<BookFormat>() {
        @Override
        public BookFormat createFromParcel(Parcel in) {
            return new BookFormat(in);
        }

        @Override
        public BookFormat[] newArray(int size) {
            return new BookFormat[size];
        }
    };

    public static BookFormat epub() {
        return new BookFormat(FORMAT_EPUB);
    }

    /**
     * A null argument yields false, because equalsIgnoreCase returns false for null.
     */
    public static boolean isEpub(String format) {
        return FORMAT_EPUB.equalsIgnoreCase(format) || FORMAT_EPUB2.equalsIgnoreCase(format);
    }

    public static boolean isPdf(String format) {
        return FORMAT_PDF.equalsIgnoreCase(format) || FORMAT_PDF2.equalsIgnoreCase(format);
    }

    public static boolean isPdg(String format) {
        return FORMAT_PDG.equalsIgnoreCase(format) || FORMAT_PDG2.equalsIgnoreCase(format);
    }

    public static boolean isPdz(String format) {
        return FORMAT_PDZ.equalsIgnoreCase(format) || FORMAT_PDZ2.equalsIgnoreCase(format);
    }

    public static boolean isTxt(String format) {
        return FORMAT_TXT.equalsIgnoreCase(format) || FORMAT_TXT2.equalsIgnoreCase(format);
    }

    public static BookFormat pdf() {
        return new BookFormat(FORMAT_PDF);
    }

    public static BookFormat pdg() {
        return new BookFormat(FORMAT_PDG);
    }

    public static BookFormat pdz() {
        return new BookFormat(FORMAT_PDZ);
    }

    public static BookFormat pdzx() {
        return new BookFormat(FORMAT_PDZX);
    }

    public static boolean isPdzx(String format) {
        return FORMAT_PDZX.equalsIgnoreCase(format) || FORMAT_PDZX2.equalsIgnoreCase(format);
    }

    public static BookFormat txt() {
        return new BookFormat(FORMAT_TXT);
    }

    /**
     * Maps a loose spelling to a canonical instance. For example, "EPUB" matches FORMAT_EPUB2
     * ignoring case and returns a new instance holding ".epub". Every call creates a fresh object,
     * so compare formats with the isX methods, not with ==.
     */
    public static BookFormat get(String format) {
        if (FORMAT_EPUB.equalsIgnoreCase(format) || FORMAT_EPUB2.equalsIgnoreCase(format)) {
            return epub();
        } else if (FORMAT_TXT.equalsIgnoreCase(format) || FORMAT_TXT2.equalsIgnoreCase(format)) {
            return txt();
        } else if (FORMAT_PDF.equalsIgnoreCase(format) || FORMAT_PDF2.equalsIgnoreCase(format)) {
            return pdf();
        } else if (FORMAT_PDG.equalsIgnoreCase(format) || FORMAT_PDG2.equalsIgnoreCase(format)) {
            return pdg();
        } else if (FORMAT_PDZ.equalsIgnoreCase(format) || FORMAT_PDZ2.equalsIgnoreCase(format)) {
            return pdz();
        } else if (FORMAT_PDZX.equalsIgnoreCase(format) || FORMAT_PDZX2.equalsIgnoreCase(format)) {
            return pdzx();
        }

        // Null or unrecognised input, such as "doc", falls through to here, so callers must check
        // the result for null.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the format string is written, and it is exactly the one value the Parcel
        // constructor reads back.
        dest.writeString(this.format);
    }

    /**
     * Delegates to the static check, so a bare "pdf" read from a Parcel still reports isPdf as
     * true.
     */
    public boolean isEpub() {
        return isEpub(this.format);
    }

    public boolean isPdf() {
        return isPdf(this.format);
    }

    public boolean isPdg() {
        return isPdg(this.format);
    }

    public boolean isPdz() {
        return isPdz(this.format);
    }

    public boolean isPdzx() {
        return BookFormat.isPdzx(this.format);
    }

    public boolean isTxt() {
        return isTxt(this.format);
    }


}
