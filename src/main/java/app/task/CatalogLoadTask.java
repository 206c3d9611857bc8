/*
 * Loads one OPDS catalog level: doInBackground points the OpdsHttpClient at the path in
 * taskParams[0], fetches and parses its feed, sorts each entry with classifyItem into dir, data,
 * login, logout or register, and publishes each kept entry as a one-key map from that type to the
 * entry. The reader must be set with setReader and the listener with setListener before execution,
 * since neither is set by the constructor. onPostExecute always sends null to the listener and
 * then drops both the context and the listener.
 */
package app.task;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.gartetor.R;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opds.OpdsEntry;
import opds.OpdsHttpClient;

/**
 * 数据请求
 * <p/>
 * //获取目录项内容并分类 taskparams[0]是目录路径
 */

public class CatalogLoadTask extends MyAsyncTask<String, Map<String, OpdsEntry>, Void> {

    /**
     * reader用于请求并解析目录
     */
    public OpdsHttpClient reader;
    public TaskListener listener;
    //目录载入任务提供的上下文
    public Context context;

    /**
     * An entry whose title equals one of these exactly is dropped by classifyItem, but only after
     * the logout, register and login checks have not matched.
     */
    public String[] excludedTitles = {"新功能：在线网页文集汇编", "授权书目", "合作伙伴", "注册会员获取更多书籍"};

    public static final String TYPE_DIR = "dir";
    public static final String TYPE_DATA = "data";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_LOGOUT = "logout";
    public static final String TYPE_REGISTER = "register";
    public final String logTag = CatalogLoadTask.class.getSimpleName();

    public CatalogLoadTask(Context context) {
        this.context = context;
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
    public Void doInBackground(String... taskParams) {
        String path = taskParams[0];
        List<Map<String, OpdsEntry>> loadData = new ArrayList<Map<String, OpdsEntry>>();

        List<Map<String, OpdsEntry>> data = new ArrayList<Map<String, OpdsEntry>>();
        // Without a reader set through setReader the task logs and ends, so the listener receives
        // no entries.
        if (reader == null) {
            LogFacade.createWriter().i(logTag, "do in background get a null ireader!");
            return null;
        }
        //从network中获得资源
        reader.setBasePath(path);
        InputStream inputStream = reader.fetchStream(path);

        if (inputStream == null) {
            return null;
        }
        //解析资源
        reader.parseStream(inputStream, reader.getSearchUrl() == null);
        List<OpdsEntry> entries = reader.getEntries();
        // Starts at the full entry count and is decreased for each skipped entry, so the log
        // reports only kept entries; with 10 entries and 3 skipped it logs 7.
        int listNum = entries.size();//这是所有item的个数
        if (entries.isEmpty()) {
            return null;
        }
        //对分类后的结果逐一处理
        for (int i = 0; i < entries.size(); i++) {
            String classifyType = classifyItem(entries.get(i));
            if (classifyType == null) {
                //对于不想要的项目则跳过循环
                listNum--;
                continue;
            }
            Map<String, OpdsEntry> items = new HashMap<String, OpdsEntry>();
            items.put(classifyType, entries.get(i));
            data.add(items);
        }

        if (data.size() > 0) {
            for (Map<String, OpdsEntry> obj : data) {
                // Publishing stops as soon as cancellation is seen, so a cancelled task may have
                // sent only some of the entries.
                if (isCancelled()) {
                    break;
                }
                publishProgress(obj);
            }
        }

        LogFacade.createWriter().i(logTag, " 当前目录有 " + listNum + " 本书！");

        return null;
    }

    public OpdsHttpClient getReader() {
        return reader;
    }

    /**
     * 返回条目类型: dir/data/login/logout/register，不需要的条目返回null
     */
    public final String classifyItem(OpdsEntry data) {
        if (data == null || data.getLink() == null) {
            return null;
        }
        // The logout, register and login checks come before the exclusion list and the link type,
        // so these entries are classified by title alone; only the register title is trimmed
        // before comparing.
        if (data.getTitle().equals("退出我的书库")) {
            return TYPE_LOGOUT;
        }
        if (data.getTitle().trim().equals("免费注册")) {
            return TYPE_REGISTER;
        }
        if (data.getTitle().equals(context.getString(R.string.opds_login_title))) {
            return TYPE_LOGIN;
        }
        for (int i = 0; i < excludedTitles.length; i++) {
            if (data.getTitle().equals(excludedTitles[i])) {
                return null;
            }
        }

        // Any link type containing the Atom media type, such as one with an OPDS catalog profile
        // parameter, is treated as a directory to browse; any other type, such as an EPUB file,
        // becomes data.
        if (data.getLink().getLinktype().contains("application/atom+xml")) {
            return TYPE_DIR;
        } else {
            return TYPE_DATA;
        }
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(null);
        }
        context = null;
        listener = null;
    }

    @Override
    public void onProgressUpdate(Map<String, OpdsEntry>... values) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

    public void setReader(OpdsHttpClient reader) {
        this.reader = reader;
    }

}
