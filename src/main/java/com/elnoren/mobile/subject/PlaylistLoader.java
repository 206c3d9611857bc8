/*
 * Downloads a playlist JSON on a background thread, parses it into SubjectAudioProfile items and
 * delivers the outcome to a Callback2 on the main thread. Each loader returns the playerId given
 * at construction together with the list. Callers use that id to discard results for a player that
 * is no longer current.
 */
package com.elnoren.mobile.subject;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.subject.audioplayer.SubjectAudioProfile;

import app.http.NetworkClient;
import app.json.JsonUtils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PlaylistLoader {
    public final String playerId;
    /**
     * Bound to the main looper, so both callbacks run on the UI thread although the fetch does
     * not.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PlaylistLoader(@NonNull String playerId) {
        this.playerId = playerId;
    }

    /**
     * 获取列表，会新开一个子线程执行
     * @param dataUrl 列表地址
     * @param callback2 回调
     */
    public void load(@NonNull String dataUrl, @NonNull Callback2 callback2) {
        // Starts a new thread on each call and nothing cancels it, so the callback can arrive
        // late; the returned playerId lets callers detect that.
        new Thread(() -> fetchPlaylist(dataUrl, callback2)).start();
    }

    private void fetchPlaylist(String dataUrl, Callback2 callback2) {
        try {
            String res = NetworkClient.newHttpRequest(dataUrl).execute().string();
            List<SubjectAudioProfile> dataList = toList(res);
            // A null or empty parse result is reported through onError without a throwable.
            if (dataList != null && !dataList.isEmpty()) {
                handler.post(() -> dispatchSuccess(callback2, dataList));
            } else {
                handler.post(() -> dispatchError(callback2, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> dispatchError(callback2, e));
        }

    }

    private void dispatchSuccess(Callback2 callback2, List<SubjectAudioProfile> dataList) {
        callback2.onLoaded(playerId, dataList);
    }

    /**
     * Always passes a fixed message, so onError never receives a null msg from this class.
     */
    public static void dispatchError(Callback2 callback2, Exception e) {
        callback2.onError("获取音频列表失败", e);
    }

    @Nullable
    private List<SubjectAudioProfile> toList(String value) {
        TypeToken<List<SubjectAudioProfile>> typeToken = new TypeToken<List<SubjectAudioProfile>>() {
        };
        // May return null; fetchPlaylist treats null the same as an empty list.
        return JsonUtils.fromJsonType(value, typeToken.getType());
    }

    public interface Callback2 {
        /**
         * 加载到音频列表
         * @param audioList 音频列表
         */
        void onLoaded(@NonNull String playerId, @NonNull List<SubjectAudioProfile> audioList);

        /**
         * 加载发生错误
         * @param msg 错误消息
         * @param throwable 错误
         */
        void onError(@Nullable String msg, @Nullable Throwable throwable);
    }
}
