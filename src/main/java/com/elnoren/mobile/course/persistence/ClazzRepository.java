/*
 * Sends class-related requests through CourseApi on the MOOC1 API host with the token client and
 * turns each JSON reply into a value for the caller. Each request method builds a new
 * HttpClientBuilder whose converter reads the whole body as text and hands it to one of the parse
 * methods, and the outcome reaches the caller as LiveData of Resource2. The parse methods keep no
 * state, so they also work when called directly on any JSON string.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;

import app.config.DomainConfig;
import app.course.api.CourseApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;
import app.util4.CommonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClazzRepository {

    /**
     * Calls makeDataDir with params; the reply becomes true only when its result field is 1, as
     * parseSuccess decides.
     */
    public LiveData<Resource2<Boolean>> postStatus(final Map<String, Object> params) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Boolean>() {
                    @Override
                    public Boolean convert(ResponseBody value) throws IOException {
                        // ResponseBody.string reads the whole body at once and consumes it, so the
                        // text is kept in a local and parsed only from there.
                        String result = value.string();
                        return parseSuccess(result);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .makeDataDir(params);
    }

    /**
     * Calls getShareClasses for dataId; the delivered value is whatever parseClazzes returns,
     * which may be null.
     */
    public LiveData<Resource2<List<Clazz>>> loadClazzes(String dataId) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<List<Clazz>>() {
                    @Override
                    public List<Clazz> convert(ResponseBody value) throws IOException {
                        String result = value.string();
                        return parseClazzes(result);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getShareClasses(dataId);
    }

    /**
     * Blank input, invalid JSON or a missing result field all give false; for example {"result":1}
     * gives true and {"result":0} gives false.
     */
    public final Boolean parseSuccess(String result) {
        if (!CommonUtils2.isBlank(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("result");
                return ret == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Parses exactly as parseSuccess does and is the converter used by postResult.
     */
    public final Boolean parseResult(String result) {
        if (!CommonUtils2.isBlank(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("result");
                return ret == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public LiveData<Resource2<Boolean>> postResult(final Map<String, Object> params) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Boolean>() {
                    @Override
                    public Boolean convert(ResponseBody value) throws IOException {
                        String result = value.string();
                        return parseResult(result);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .renameData(params);
    }


    /**
     * A result field other than 1 (optInt gives 0 when it is absent) returns null, while a result
     * of 1 returns a list that is empty when data or data.list is missing.
     */
    public final List<Clazz> parseClazzes(String content) {
        if (!CommonUtils2.isBlank(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                int ret = jsonObject.optInt("result");
                if (ret == 1) {
                    List<Clazz> data = new ArrayList<>();
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        final JSONArray array = dataObject.optJSONArray("list");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // getJSONObject throws if an entry is not an object; the catch
                                // below then drops the whole list and null is returned. For
                                // {"result":1,"data":{"list":[{"classId":"7","className":"A"}]}}
                                // the list holds one Clazz with id "7" and name "A".
                                JSONObject object = array.getJSONObject(i);
                                Clazz clazz = new Clazz();
                                // optString yields an empty string rather than null when classId
                                // or className is missing.
                                clazz.id = object.optString("classId");
                                clazz.name = object.optString("className");
                                data.add(clazz);
                            }
                        }
                    }

                    return data;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
