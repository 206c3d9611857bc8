/*
 * Appends timestamped entries to a sink's file, writing a header block first. Unless the sink asks
 * for plain text and a key alias is set, each entry is replaced by its encrypted, gzipped, Base64
 * form. Open writers are cached per absolute path in a static map that every instance reuses. An
 * instance writes its header once and then clears it. If a file is empty and the instance has no
 * header, the static defaultHeader is used. Every attempt ends with a cleanup pass on the file,
 * whatever happened.
 */
package com.elnoren.android.log;

import com.elnoren.android.crypto.Plaintext;

import android.util.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HeaderLogWriter implements LogWriter {

    // FIXME 每一个固定BufferedWriter，永不退出（最多需要手动清理）
    public static final Map<String, BufferedWriter> writers = Collections.synchronizedMap(new HashMap<String, BufferedWriter>());
    /**
     * Filled by the first constructor call that runs while it is still null, then kept for every
     * instance.
     */
    public static HeaderLog defaultHeader = null;

    public String keyAlias;
    /**
     * Cleared to null after its first write, so later entries from this instance carry no header.
     */
    public HeaderLog header;

    public HeaderLogWriter(String keyAlias, HeaderLog header) {
        this.keyAlias = keyAlias;
        this.header = header;

        if (defaultHeader == null) {
            defaultHeader = header;
        }
    }

    @Override
    public void write(LogSink sink, Log log) {
        if (!(sink instanceof FileLogSink)) return;
        FileLogSink file = (FileLogSink) sink;
        writeLog(file, log, header);
    }

    /**
     * Double-checked lookup: the unlocked get serves the common case. The second get under the
     * lock stops two threads from opening two appending writers for the same path.
     */
    public final BufferedWriter openWriter(String path) throws IOException {
        BufferedWriter writer = writers.get(path);
        if (writer != null) return writer;
        synchronized (PlainLogWriter.class) {
            writer = writers.get(path);
            if (writer != null) return writer;
            writer = new BufferedWriter(new FileWriter(path, true));
            writers.put(path, writer);
            return writer;
        }
    }

    public final void writeLog(FileLogSink sink, Log log, HeaderLog header) {
        try {
            File dir = sink.directory, file = new File(dir, sink.fileName);
            if (!dir.exists())
                dir.mkdirs();
            // A file at or over the size limit gets no more entries, but the finally block below
            // still runs cleanup.
            if (file.length() >= FileLogSink.maxFileBytes) return;

            BufferedWriter writer = openWriter(file.getAbsolutePath());
            // Example: a new instance with a null header writing to a missing or empty file uses
            // defaultHeader; if the file already has content, no header is written.
            if (header == null && file.length() == 0) {
                header = defaultHeader;
            }
            if (header != null) {
                // The blank line keeps a header that lands mid-file apart from the previous entry.
                // The flush below makes file.length() non-zero, so the entry that follows gets its
                // own newline after the header.
                if (file.length() > 0) writer.write("\n\n");
                writer.write(header.string());
                writer.flush();
                this.header = null;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
            StringBuilder sb = new StringBuilder();
            sb.append(sdf.format(new Date())).append("\n")
                    .append(log.string());
            String entry = sb.toString();
            // Base64 with NO_WRAP keeps each encrypted entry on a single line, so entries stay
            // separated by newlines.
            if (!sink.plainText && keyAlias != null) {
                entry = LogCipher.encryptor(keyAlias)
                        .encrypt(new Plaintext(entry))
                        .gzip()
                        .getBytes_Base64(Base64.NO_WRAP);
            }
            if (file.length() > 0) {
                writer.write("\n");
            }
            writer.write(entry);
            writer.flush();
        } catch (Exception e) {
            // donothing
        } finally {
            // Runs on every path, including the size-limit return and any exception that the catch
            // discards.
            LogFiles.cleanupOnce(new File(sink.directory, sink.fileName), sink.maxBytes, FileLogSink.trimCount);
        }
    }
}
