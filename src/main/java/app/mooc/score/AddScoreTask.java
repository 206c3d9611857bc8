/*
 * Sends a score award for a class member to the add-score endpoint on a background thread and
 * returns a TMsg holding the server's result code and message. The listener, set through
 * setListener before execute, is told before the request starts and receives the TMsg once it
 * finishes. Failure paths produce result 0 with a readable message instead of throwing.
 */
package app.mooc.score;

import android.content.Context;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.R;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;

import url.UrlBuilder;

import app.http.NetworkClient;

import app.net2.RetrofitProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddScoreTask extends MyAsyncTask<String, Void, TMsg<String>> {
    public TaskListener listener;
    public Context context;

    public AddScoreTask(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) listener.onPreExecute();
    }

    @Override
    public TMsg<String> doInBackground(String... params) {
        // Only a null or empty array is caught here; an array with fewer than five elements makes
        // the indexing below throw, and the catch turns that into the empty-data error.
        if (params == null || params.length <= 0) {
            TMsg<String> result = new TMsg<>();
            result.setResult(0);
            result.setMsg("参数为空");
            return result;
        }
        try {
            String url = ApiUrls.getAddScoreUrl();
            String id = params[0];
            String naddScore = params[1];
            String type = params[2];
            String uid = params[3];
            String classId = params[4];

            // These values travel as request parameters built by UrlBuilder, not as HTTP headers.
            Map<String, String> headers = new HashMap<>();
            headers.put("naddScore", naddScore);
            headers.put("type", type);
            headers.put("uid", uid);
            headers.put("classId", classId);
            String data = NetworkClient.newHttpRequest(url)
                    .setParams(UrlBuilder.buildParams(headers))
                    .setClient(RetrofitProvider.ClientHolder.DEFAULT_CLIENT)
                    .execute()
                    .string();
            // A blank body and any exception, including network and index errors, both give result
            // 0 with the same localized empty-data message.
            if (StringUtils2.isEmpty(data)) {
                return errorResult(context, null, context.getString(R.string.exception_data_is_empty));
            } else {
                return parseResult(data);
            }
        } catch (Exception e) {
            return errorResult(context, null, context.getString(R.string.exception_data_is_empty));
        }
    }

    public final TMsg<String> errorResult(Context context, Exception e, String msg) {
        TMsg<String> result = new TMsg<>();
        result.setResult(0);
        // With an exception, the message comes from ImageLoader2's mapping of it; otherwise the
        // given text is used.
        if (e != null) {
            result.setMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            result.setMsg(msg);
        }
        return result;
    }

    public final TMsg<String> parseResult(String data) {
        TMsg<String> result = new TMsg<>();
        try {
            JSONObject json = new JSONObject(data);
            // Missing keys fall back to optInt's 0 and optString's empty string, so a body without
            // "result" reads as a failure; malformed JSON gives result 0 with a parse-error
            // message.
            result.setResult(json.optInt("result"));
            result.setMsg(json.optString("msg"));
        } catch (Exception e) {
            result.setResult(0);
            result.setMsg("数据解析出错");
        }
        return result;
    }

    @Override
    public void onPostExecute(TMsg<String> result) {
        super.onPostExecute(result);
        if (listener != null) listener.onPostExecute(result);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

}
