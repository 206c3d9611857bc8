/*
 * Resolves the final address behind a URL by following HTTP redirects one request at a time, with
 * automatic redirects turned off, and passes that address to the listener's onPostExecute. taskId
 * is stored only to be read back through getTaskId.
 */
package app.task;

import android.webkit.URLUtil;

import app.http.NetworkClient;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;

public class RedirectResolveTask extends MyAsyncTask<String, Void, String> {

    public TaskListener listener;
    public String taskId;


    public RedirectResolveTask(String taskId,
                               TaskListener asyncTaskListener) {
        listener = asyncTaskListener;
        this.taskId = taskId;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public void setListener(TaskListener asyncTaskListener) {
        this.listener = asyncTaskListener;
    }

    @Override
    public String doInBackground(String... params) {
        String pdzUrl = params[0];
        String pdfUrl = resolveRedirects(pdzUrl);

        return pdfUrl;
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (null != listener) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
        if (isCancelled()) {
            return;
        }

        if (null != listener) {
            listener.onUpdateProgress(values[0]);
        }
    }

    public final String resolveRedirects(String url) {
        return resolveRedirects(url, new HashSet<String>());
    }

    /**
     * Only a 302 response is followed; any other status, and any request failure, leaves the URL
     * reached so far as the result. The visited set stops loops: for A redirecting to B and B back
     * to A, the call for B finds A already visited and returns A without a further request.
     */
    private String resolveRedirects(String url, Set<String> visited) {
        visited.add(url);
        String resolvedUrl = url;
        Response response = null;
        try {
            response = NetworkClient.newHttpRequest(url).get().followRedirects(false).build().execute();
            if (response.code() == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = response.header("Location");
                if (!URLUtil.isValidUrl(location)) {
                    URI uri = URI.create(url);
                    URL extractedUrl = uri.resolve(location).toURL();
                    location = extractedUrl.toString();
                }
                resolvedUrl = location;
                if (!visited.contains(resolvedUrl)) {
                    resolvedUrl = resolveRedirects(resolvedUrl, visited);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The response is closed on every path, including failures, and an error while closing
            // is only printed.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resolvedUrl;
    }
}
