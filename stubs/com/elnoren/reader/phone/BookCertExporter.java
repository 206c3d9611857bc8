// Stand-in for the reader's native book-certificate exporter (vendor native code bound to the device's
// certificate, which can't be had here): a PDZX book is never unpacked, so exportBook answers false
// and the reader reports that the book can't be opened.
package com.elnoren.reader.phone;

import android.app.Application;

import java.io.File;

public class BookCertExporter {

    public static boolean exportBook(Application application, File pdzx, File output, String deviceId) {
        return false;
    }
}
