/*
 * Builds suggestion requests and turns their responses into string lists. loadTips puts the
 * already-encoded word, a millisecond timestamp and a fixed type into the query. It sends the
 * query through the client selected by ClientHolder.TOKEN_CLIENT, whose converter reads the body
 * as text, and returns the resulting LiveData.
 */
package com.elnoren.mobile.study.home.search;

import androidx.lifecycle.LiveData;

import com.gartetor.util.StringUtils3;

import app.net2.RetrofitProvider.ClientHolder;
import app.net2.Resource2;

import app.api3.HomeApi;

import network.HttpClientBuilder;
import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTipRepository {

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static SearchTipRepository instance;

    public static SearchTipRepository getInstance() {
        if (instance == null) {
            synchronized (SearchTipRepository.class) {
                if (instance == null) {
                    instance = new SearchTipRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<List<String>>> loadTips(String word) {

        long timestamp = System.currentTimeMillis();

        StringBuffer buffer = new StringBuffer("https://tips.example/swjson.jsp?");
        // The word is appended as given, so callers must pass it already encoded. The timestamp
        // that follows makes each URL distinct, even for a repeated word.
        buffer.append("sw=").append(word);
        buffer.append("&t=").append(timestamp);
        buffer.append("&type=1");

        LiveData<Resource2<List<String>>> liveData = new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<List<String>>() {
                    @Override
                    public List<String> convert(ResponseBody value) throws IOException {

                        return parseResponse(value.string());
                    }
                })
                .build(ClientHolder.TOKEN_CLIENT, "https://tips.example/")
                .create(HomeApi.class)
                .getStringList(buffer.toString());

        return liveData;
    }

    private static List parseResponse(String originString) {
        return parseTipWords(originString);
    }

    /**
     * Expects a JSON object with a values array of strings; for example, {"values":["a","b"]}
     * gives [a, b]. Empty text gives an empty list. A body that does not parse, or that has no
     * values array, ends in the catch and returns what was collected so far, which is empty in
     * those cases.
     */
    private static List<String> parseTipWords(String originString) {
        List<String> tips = new ArrayList<>();
        try {
            if (!StringUtils3.isEmpty(originString)) {
                JSONObject object = new JSONObject(originString);
                JSONArray values = object.optJSONArray("values");

                for (int index = 0; index < values.length(); index++) {
                    tips.add(values.getString(index));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tips;
    }
}
