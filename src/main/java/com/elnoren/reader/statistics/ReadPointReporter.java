package com.elnoren.reader.statistics;

import androidx.annotation.NonNull;

import java.io.IOException;

import app.http.NetworkClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Sends a point of the reading track of a book (which page of how many, and whether reading
 * starts (1), goes on (2) or stops (0)) to the reading statistics service; the answer is not used.
 */
public class ReadPointReporter {
    public static final String READ_POINT_URL = "https://api.example/apis/book/readPoint";

    public static void reportReadPoint(String ssId, String type, int status, int source, int readFrom,
                                       int page, int pageCount, int chapter, String enc) {
        FormBody body = new FormBody.Builder()
                .add("ssid", ssId == null ? "" : ssId)
                .add("type", type)
                .add("status", String.valueOf(status))
                .add("source", String.valueOf(source))
                .add("readFrom", String.valueOf(readFrom))
                .add("page", String.valueOf(page))
                .add("pageCount", String.valueOf(pageCount))
                .add("chapter", String.valueOf(chapter))
                .add("enc", enc == null ? "" : enc)
                .build();
        NetworkClient.newHttpRequest(READ_POINT_URL).post(body).execute().enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                response.close();
            }
        });
    }
}
