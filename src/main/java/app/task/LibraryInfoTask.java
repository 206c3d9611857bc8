/*
 * Checks an OPDS library address and describes it: doInBackground fetches and parses the feed at
 * taskParams[0] with the reader set through setReader, and when the feed yields at least one entry
 * it returns an OpdsLibraryInfo for that address, which onPostExecute hands to the listener before
 * clearing it. A missing reader, a null stream or an empty feed all give null.
 */
package app.task;

import android.content.Context;

import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.DocumentNameUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import opds.OpdsEntry;
import opds.OpdsHttpClient;

/**
 * 数据请求
 * <p/>
 * //获取书库信息 taskparams[0]是目录路径
 */

public class LibraryInfoTask extends MyAsyncTask<String, Map<String, OpdsEntry>, OpdsLibraryInfo> {

    /**
     * reader用于请求并解析目录
     */
    public OpdsHttpClient reader;
    public TaskListener listener;

    public static final String TYPE_DIR = "dir";
    public static final String TYPE_DATA = "data";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_LOGOUT = "logout";
    public static final String TYPE_REGISTER = "register";

    public LibraryInfoTask(Context context) {

    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public void setListener(TaskListener asyncTaskListener) {
        listener = asyncTaskListener;
    }

    @Override
    public OpdsLibraryInfo doInBackground(String... taskParams) {
        String path = taskParams[0];
        List<Map<String, OpdsEntry>> loadData = new ArrayList<Map<String, OpdsEntry>>();

        if (reader == null) {
            return null;
        }
        //从network中获得资源
        reader.setBasePath(path);
        InputStream inputStream = reader.fetchStream(path);

        if (inputStream == null) {
            return null;
        }

        reader.parseStream(inputStream, reader.getSearchUrl() == null);
        List<OpdsEntry> entries = reader.getEntries();

        // The entries are only tested for emptiness; none of them is copied into the result.
        if (entries.isEmpty()) {
            return null;
        }

        OpdsLibraryInfo library = new OpdsLibraryInfo();
        library.setMainUrl(path);
        // The id is the MD5 of the path, so the same address always yields the same id.
        library.setUuid(DocumentNameUtils.md5(path));
        // The search URL is set only when the parsed feed supplied one; otherwise the library info
        // keeps whatever OpdsLibraryInfo holds by default.
        if (reader.getSearchUrl() != null) {
            library.setSearchUrl(reader.getSearchUrl());
        }

        return library;
    }

    public OpdsHttpClient getReader() {
        return reader;
    }

    @Override
    public void onPostExecute(OpdsLibraryInfo result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        listener = null;
    }

    public void setReader(OpdsHttpClient reader) {
        this.reader = reader;
    }

}
