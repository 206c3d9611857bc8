/*
 * Fetches per-member flower statistics. The member list set through setMemberItems is serialized
 * with Gson into a single "data" request parameter and posted to the URL given as the first
 * execute argument. The JSON reply is then parsed by hand into one MoocStaticData per member key.
 * The listener is notified before the request and receives the TDataListNew afterwards; blank
 * replies, exceptions and parse errors all become result 0 with a message.
 */
package app.mooc.score;

import android.content.Context;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.fanya.flower.model.MoocMemberItem;
import com.elnoren.mobile.fanya.flower.model.MoocParam;
import com.elnoren.mobile.fanya.flower.model.MoocStaticData;
import com.elnoren.mobile.fanya.flower.model.MoocStaticDataItem;
import com.gartetor.R;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TDataListNew;
import com.gartetor.util.ImageLoader2;

import url.UrlBuilder;

import app.content.GsonHolder;
import app.http.NetworkClient;

import app.net2.RetrofitProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDataTask extends MyAsyncTask<String, Void, TDataListNew<MoocStaticData>> {
    public TaskListener listener;
    public Context context;

    /**
     * Member list sent to the server; it must be set before execute because buildParam reads it on
     * the background thread.
     */
    public List<MoocMemberItem> memberItems;

    /**
     * Builds a ParameterizedType for rawType with the given type arguments and no owner, the form
     * Gson takes for generic targets. For example, rawType List with argument MoocStaticData
     * stands for List<MoocStaticData>.
     */
    public static ParameterizedType createParameterizedType(final Class rawType, final Type... actualTypeArguments) {
        return new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments() {
                return actualTypeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }

    public StaticDataTask(Context context) {
        this.context = context;
    }

    public void setMemberItems(List<MoocMemberItem> memberItems) {
        this.memberItems = memberItems;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) listener.onPreExecute();
    }

    @Override
    public TDataListNew<MoocStaticData> doInBackground(String... params) {
        if (params == null || params.length <= 0) {
            TDataListNew<MoocStaticData> result = new TDataListNew<>();
            result.setResult(0);
            result.setMsg("参数为空");
            return result;
        }
        try {
            String url = params[0];
            // The whole member list goes as one JSON string under the "data" parameter.
            String data = buildParam();
            Map<String, String> headers = new HashMap<>();
            headers.put("data", data);
            String dataStr = NetworkClient.newHttpRequest(url)
                    .setParams(UrlBuilder.buildParams(headers))
                    .setClient(RetrofitProvider.ClientHolder.DEFAULT_CLIENT)
                    .execute()
                    .string();
            // Blank bodies and any exception, including serialization or network failures, both
            // give result 0 with the localized empty-data message.
            if (StringUtils2.isEmpty(dataStr)) {
                return errorResult(context, null, context.getString(R.string.exception_data_is_empty));
            } else {
                return parseResult(dataStr);
            }
        } catch (Exception e) {
            return errorResult(context, null, context.getString(R.string.exception_data_is_empty));
        }
    }

    public final TDataListNew<MoocStaticData> errorResult(Context context, Exception e, String msg) {
        TDataListNew<MoocStaticData> result = new TDataListNew<>();
        result.setResult(0);
        if (e != null) {
            result.setMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            result.setMsg(msg);
        }
        return result;
    }

    public final TDataListNew<MoocStaticData> parseResult(String data) {
        TDataListNew<MoocStaticData> result = new TDataListNew<>();
        try {
            JSONObject json = new JSONObject(data);
            int _result = json.optInt("result");
            result.setResult(_result);
            // Only result 1 carries data; for any other code just the server's msg is copied and
            // no data list is set.
            if (_result == 1) {
                JSONObject jsonObject = json.optJSONObject("data");
                // "data" must be an object whose keys are member uids and whose values are arrays
                // of items. If it is missing, jsonObject is null and the resulting exception is
                // caught below as a parse error.
                Iterator<String> keys = jsonObject.keys();
                List<MoocStaticData> staticDataArr = new ArrayList<>();
                while (keys.hasNext()) {
                    MoocStaticData staticData = new MoocStaticData();
                    String key = keys.next();
                    // A key whose value is not an array throws, which fails the whole parse
                    // instead of skipping that member.
                    JSONArray jsonArray = jsonObject.getJSONArray(key);
                    // 手动解析
                    List<MoocStaticDataItem> staticDataItems = new ArrayList<>();
                    // Example:
                    // {"u7":[{"id":3,"addScore":2,"score":10,"type":1,"uid":"u7","classId":"c1"}]}
                    // yields one MoocStaticData with uid "u7" holding one item; absent item fields
                    // read as 0 or "".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MoocStaticDataItem staticDataItem = new MoocStaticDataItem();
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        staticDataItem.setId(itemObject.optInt("id"));
                        staticDataItem.setAddScore(itemObject.optInt("addScore"));
                        staticDataItem.setScore(itemObject.optInt("score"));
                        staticDataItem.setType(itemObject.optInt("type"));
                        staticDataItem.setUid(itemObject.optString("uid"));
                        staticDataItem.setClassId(itemObject.optString("classId"));
                        staticDataItems.add(staticDataItem);
                    }
                    staticData.setDataItems(staticDataItems);
                    staticData.setUid(key);
                    staticDataArr.add(staticData);
                }
                result.setData(staticDataArr);
            } else {
                result.setMsg(json.optString("msg"));
            }
        } catch (Exception e) {
            result.setResult(0);
            result.setMsg("数据解析出错");
        }
        return result;
    }

    public final String buildParam() {
        // Wraps the member list in a MoocParam, so the JSON sent is the MoocParam's serialized
        // form rather than a bare array.
        MoocParam moocParam = new MoocParam();
        moocParam.setData(memberItems);
        return GsonHolder.gson().toJson(moocParam);
    }

    @Override
    public void onPostExecute(TDataListNew<MoocStaticData> result) {
        super.onPostExecute(result);
        if (listener != null) listener.onPostExecute(result);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

}
