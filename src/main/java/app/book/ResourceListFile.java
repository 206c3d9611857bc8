/*
 * Keeps a list of resources, each a map with "resname" and "reshref", mirrored in a GB2312 text
 * file of name=href lines separated by CRLF. loadEntries replaces the list with the parsed lines
 * of the file. appendEntries rewrites the whole file from the list: saveFirstEntry truncates it
 * and writes entry 0, then the other entries are appended. appendEntry adds one line to the file
 * without changing the list. Each write path closes the previous writer before opening a new one,
 * and closeStreams closes both streams. I/O errors are printed rather than thrown; only
 * appendEntry reports failure, through its return value.
 */
package app.book;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceListFile {
    public final String sourceName = "System.out";
    public BufferedReader reader = null;
    public BufferedWriter writer = null;
    public File file;
    /**
     * setEntries stores the caller's list itself, so later changes by either side are shared.
     */
    public List<Map<String, String>> entries = new ArrayList<Map<String, String>>();

    public ResourceListFile(String filePath) {
        this.file = new File(filePath);
    }

    /**
     * 初始化文件，生成空文件，并写入第一条记录
     */
    public void saveFirstEntry() {
        try {
            closeWriter();
            OutputStreamWriter osr = new OutputStreamWriter(new FileOutputStream(
                    file, false), "gb2312");
            writer = new BufferedWriter(osr);
            if (!entries.isEmpty()) {
                String record = entries.get(0).get("resname").trim()
                        + "=" + entries.get(0).get("reshref").trim();
                writer.write(record);
                // Flushed but left open; the next closeWriter or closeStreams closes it.
                writer.flush();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭读写流
     */
    public void closeStreams() {
        try {
            // Closes whichever of reader and writer has been opened.
            if (reader != null) {
                reader.close();
            }
            closeWriter();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeWriter() throws IOException {
        if (writer != null) {
            writer.close();
        }
    }

    public List<Map<String, String>> getEntries() {
        return entries;
    }

    public void parseLine(String line) {
        Map<String, String> resource = new HashMap<String, String>();
        line = line.trim();
        String resname = null;
        String reshref = null;
        int index = line.indexOf("=");
        // Splits at the first "=" only, and index > 0 requires a non-empty name: "a=b=c" gives
        // name "a" and href "b=c". Lines with no "=", or starting with one, are dropped. Parts are
        // not trimmed here.
        if (index > 0) {
            resname = line.substring(0, index);
            reshref = line.substring(index + 1);
            if (resname != null && reshref != null) {
                resource.put("resname", resname);
                resource.put("reshref", reshref);
                entries.add(resource);
            }
        }
    }

    public void loadEntries() {
        // Cleared first, so a missing file (its FileNotFoundException is an IOException and is
        // caught) leaves an empty list.
        entries.clear();
        String line = null;

        try {
            Charset charset = Charset.forName("gb2312");
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader fr = new InputStreamReader(fileInputStream, charset);
            // Stored in the field and closed in the finally block once reading ends or fails.
            reader = new BufferedReader(fr);

            line = reader.readLine();
            while (line != null) {
                parseLine(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void appendEntries() {
        // Entry 0 is written with no line break after it, and each later entry is preceded by
        // CRLF, so the file never ends with a line break.
        saveFirstEntry();
        try {
            // Closing the writer from saveFirstEntry flushes it before the file is reopened in
            // append mode.
            closeWriter();
            OutputStreamWriter osr = new OutputStreamWriter(new FileOutputStream(
                    file, true), "gb2312");
            writer = new BufferedWriter(osr);
            for (int i = 1; i < entries.size(); i++) {

                writer.append("\r\n");

                String resname = entries.get(i).get("resname").trim();
                String reshref = entries.get(i).get("reshref").trim();
                writer.append(resname + "=" + reshref);
            }
            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setEntries(List<Map<String, String>> allres) {
        this.entries = allres;
    }

    public boolean appendEntry(String resname, String reshref) {
        try {
            closeWriter();
            OutputStreamWriter osr = new OutputStreamWriter(new FileOutputStream(
                    file, true), "gb2312");
            writer = new BufferedWriter(osr);
            if (!entries.isEmpty()) {
                // Whether a separator is written depends on the in-memory list, not on the file's
                // content. It goes to osr before the BufferedWriter holds any text, so it lands
                // first.
                osr.append("\r\n");
            }
            writer.append(resname + "=" + reshref);
            writer.flush();
            // true only when both the write and the flush succeed; the writer is left open.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
