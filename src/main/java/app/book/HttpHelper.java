package app.book;

import com.elnoren.core.HttpRequestExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain downloads of the reader: a page of the login service as a stream, and a book's files
 * (InfoRule.dat, catalogue) fetched through the reader's ready request executor into a file.
 */
public class HttpHelper {

    /** Where a book's catalogue (outline xml, saved as ssid_cat.xml) is served; %s is the ssid. */
    public static String catUrlTemplate = "https://book.example/catalog/%s_cat.xml";

    /** The catalogue URL of the book with this ssid. */
    public static String getCatUrl(String ssid) {
        return String.format(catUrlTemplate, ssid);
    }

    /** The body of a GET on url, or null when the request fails or is not answered with 200. */
    public InputStream getInputStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fetches url into file. The body goes to file.temp first and replaces file only when it is
     * complete and not empty, so a broken download never looks like a good one. Returns whether
     * file now holds the download.
     */
    public boolean download(HttpRequestExecutor executor, String url, File file) {
        File temp = new File(file.getPath() + ".temp");
        try {
            HttpResponse response = executor.execute(new HttpGet(url)).get();
            if (response == null || response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                return false;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            byte[] buffer = new byte[8192];
            try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(temp)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (temp.length() > 0) {
                file.delete();
                return temp.renameTo(file);
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            temp.delete();
        }
    }

    /** The same as download. */
    public boolean downloadFile(HttpRequestExecutor executor, String url, File file) {
        return download(executor, url, file);
    }
}
