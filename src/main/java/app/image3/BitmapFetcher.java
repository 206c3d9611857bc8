/*
 * Issues HTTP GET requests through NetworkClient and decodes the body into a bitmap or reads it as
 * text. Results go into public fields alongside the status code. setUrl must come before
 * loadBitmap, loadText and loadBitmaps, which all read the url field. downloadBitmap takes its own
 * URL but still writes the shared status code. Each instance keeps one mutable state, so the last
 * call decides what the getters return.
 */
package app.image3;

import android.graphics.Bitmap;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.http.NetworkClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

@NBSInstrumented
public class BitmapFetcher {
    public Bitmap bitmap = null;
    public String text;
    public String url;
    /**
     * Stays -1 until a request runs. After that it holds the HTTP code, or 1 when an exception was
     * thrown.
     */
    public int statusCode = -1;

    public List<Bitmap> loadBitmaps(BitmapCallback callback) {
        List<Bitmap> result = new ArrayList<>();
        // Wraps the single url field into a one-element list, so the loop runs once. The loop
        // variable shadows that field.
        List<String> list = Arrays.asList(url);
        for (String url : list) {
            // Try-with-resources closes the stream whether decoding succeeds or throws. On an
            // exception this URL adds nothing to the result, and statusCode is left unchanged.
            try (InputStream inputStream = NetworkClient.newHttpRequest(url).get().inputStream()) {
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(inputStream);
                // delegate to user
                callback.onBitmapLoaded(bitmap);
                result.add(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void loadBitmap() {
        Response response = null;
        try {
            response = NetworkClient.newHttpRequest(this.url).get().response();
            statusCode = response.code();
            // The bitmap field is replaced only for a successful response with a body. Otherwise
            // it keeps whatever an earlier call stored.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    bitmap = NBSBitmapFactoryInstrumentation.decodeStream(body.byteStream());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception raised after the response arrived, such as during decoding, overwrites
            // the HTTP code that was already recorded.
            statusCode = 1;
        } finally {
            // Closing in finally releases the response on success, on a failed status and on an
            // exception.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Uses the parameter instead of the url field and returns a local bitmap, so the bitmap field
     * is untouched. A failure returns null.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        Response response = null;
        try {
            response = NetworkClient.newHttpRequest(url).get().response();
            statusCode = response.code();
            if (response.isSuccessful() && response.body() != null) {
                bitmap = NBSBitmapFactoryInstrumentation.decodeStream(response.body().byteStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
            statusCode = 1;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return bitmap;
    }

    public void loadText() {
        Response response = null;
        try {
            response = NetworkClient.newHttpRequest(this.url).get().response();
            statusCode = response.code();
            // The body is read whatever the status is, so the text of an error response is stored
            // as well. A null body keeps the previous text.
            if (response.body() != null) {
                text = response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
            statusCode = 1;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getText() {
        return text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Called once for each URL that loadBitmaps opens without an exception.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
