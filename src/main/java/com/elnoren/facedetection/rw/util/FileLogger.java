/*
 * Appends one timestamped line to a log file under the external storage root, opening and closing
 * the file on every call; I/O errors are only printed and never reach the caller.
 */
package com.elnoren.facedetection.rw.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void appendLog(String log) {
        // Missing parent folders are not created here, so if they do not exist the FileWriter
        // constructor throws and the entry is dropped.
        File file = new File(Environment.getExternalStorageDirectory(), "elnoren/weltarix/log.txt");
        Writer writer = null;
        try {
            // Append mode keeps earlier entries; each entry has the form time, colon, message,
            // newline.
            writer = new FileWriter(file, true);
            writer.write(dateFormat.format(new Date()) + ":" + log + "\n");
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
