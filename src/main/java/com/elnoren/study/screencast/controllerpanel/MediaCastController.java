/*
 * Plays a media list on a cast screen from a floating player panel and keeps that panel tied to
 * the cast connection. play checks overlay permission, then startPlayback copies the list, sets up
 * the panel with a URL resolver, a state listener and the playlist, and either subscribes to the
 * teacher topics at once (service already started) or starts the cast service and lets
 * connectListener subscribe when the connection opens. When the panel needs a track, mediaCallback
 * fetches its URL through Retrofit, parseResponseJson turns the reply into a ResponseResult, and
 * dispatchResult reports it to the panel and caches the URL in mediaList. Teardown removes both
 * listeners, then clearMediaList nulls the list and the singleton so the next getInstance builds a
 * fresh controller.
 */
package com.elnoren.study.screencast.controllerpanel;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.elnoren.android.widget.CxToast;
import com.elnoren.libraryscreencast.R;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ProgressListener;
import com.elnoren.study.screencast.controllerpanel.been.ResponseResult;
import com.elnoren.study.screencast.websocket.core.ConnectionState;

import app.endpoints.ScreenCastApi;
import screencast.classroom.ScreenCastStarter;
import app.stomp.ConnectionFactory;
import app.error.ErrorMessages;
import app.screencast2.ScreencastListener;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import app.util4.NightModeHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Manages the cast screen connection and the media player panel.
 */
public class MediaCastController {

    /**
     * Stamped with the wall-clock time in setupPanel and passed as the first argument of
     * loadPlaylist; stays -1 until setupPanel runs.
     */
    long startTime = -1;

    /**
     * A copy of the caller's list, which startPlayback clears and refills. clearMediaList sets it
     * to null, so after teardown only a new instance has a usable list.
     */
    private List<MediaData> mediaList = new ArrayList<>();

    private Context context;

    private int mediaType;

    private static MediaCastController instance;

    /**
     * Lazily creates the controller; clearMediaList resets instance to null, so the next call
     * after teardown returns a new controller with an empty list.
     */
    public static MediaCastController getInstance() {
        if (instance == null) {
            instance = new MediaCastController();
        }
        return instance;
    }

    public void updateProgress(int progress, int duration) {
        MediaPanelController.getInstance().setProgress(progress, duration);
    }

    /**
     * Does nothing unless the panel reports its player as showing; then it releases the panel and
     * detaches both listeners.
     */
    private void stopMedia() {
        if (MediaPanelController.getInstance().isPlayerShowing()) {
            MediaPanelController.getInstance().release();
            ConnectionFactory.getInstance().removeListener(connectListener);
            ClassCastScreenManager.getInstance().removeListener(screencastListener);
        }
    }

    private void clearMediaList() {
        if (mediaList != null) {
            mediaList.clear();
            mediaList = null;
        }
        // Dropping the singleton ends this controller's life; callers must go back through
        // getInstance afterwards.
        instance = null;
    }

    public void release() {
        if (ClassCastScreenManager.getInstance().getStatus() == 1) {
            stopMedia();
        }
        // Listeners are removed again here without condition, because stopMedia skips removal when
        // the status is not 1 or the player is not showing.
        ConnectionFactory.getInstance().removeListener(connectListener);
        ClassCastScreenManager.getInstance().removeListener(screencastListener);
        clearMediaList();
    }

    private MediaUrlResolver mediaCallback = new MediaUrlResolver() {
        @Override
        public void resolve(long time, int targetIndex, final MediaUrlCallback callback) {
            // targetIndex comes from the panel and must be a valid index into the list loaded by
            // setupPanel.
            MediaData data = mediaList.get(targetIndex);
            fetchMediaUrl(data.getMediaInfoPath(), time, targetIndex, callback);
        }
    };

    private MediaStateListener playStateListener = new MediaStateListener() {
        @Override
        public void onStateChanged(int status) {
            // 3: the player panel has been destroyed
            if (status == 3) {
                try {
                    ConnectionFactory.getInstance().removeListener(connectListener);
                    ClassCastScreenManager.getInstance().removeListener(screencastListener);
                    clearMediaList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * A cast status of 0 from ClassCastScreenManager stops the panel and tears the controller
     * down.
     */
    private ProgressListener screencastListener = new ProgressListener() {
        @Override
        public void onTick(int status) {
            if (status == 0) {
                stopMedia();
                clearMediaList();
            }
        }
    };

    private ResponseResult<String> buildErrorResult(Throwable t) {
        String msg = ErrorMessages.getMessage(t);
        ResponseResult<String> error = new ResponseResult<>();
        // Result code 0 sends the error down the failure branch of dispatchResult.
        error.setResult(0);
        error.setErrorMsg(msg);
        return error;
    }

    /**
     * Result 1 reports a MediaExtField holding the URL through onResolved, then stores the URL on
     * that list item; any other code calls onFailed with the error message. A null callback means
     * nothing is reported and nothing is cached.
     */
    private void dispatchResult(long time, int targetIndex, ResponseResult<String> result, MediaUrlCallback callback) {
        if (result.getResult() == 1) {
            String url = result.getData();
            if (callback != null) {
                MediaExtField field = new MediaExtField();
                field.setUrl(url);
                callback.onResolved(time, targetIndex, field);
                // mediaList is null once clearMediaList has run, so the URL is cached only while
                // this controller is still live.
                if (mediaList != null) {
                    mediaList.get(targetIndex)
                            .setMediaPath(url);
                }
            }
        } else {
            if (callback != null) {
                callback.onFailed(time, targetIndex, null, result.getErrorMsg());
            }
        }
    }

    /**
     * A blank body returns the result as constructed, with no data or message. Example:
     * {"result":1,"data":{"mp3":"u"}} yields data "u" and result 1; {"result":0,"errorMsg":"e"}
     * yields message "e"; result 1 with no "data" makes getJSONObject throw, and the catch sets
     * the fallback message.
     */
    private ResponseResult<String> parseResponseJson(String responseJson) {
        ResponseResult<String> result = new ResponseResult<>();
        if (CommonUtils2.isBlank(responseJson)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            int resultCode = jsonObject.optInt("result");
            if (resultCode == 1) {
                //解析成功
                JSONObject dataJson = jsonObject.getJSONObject("data");
                if (dataJson != null) {
                    String url = dataJson.optString("mp3");
                    if (!CommonUtils2.isBlank(url)) {
                        result.setData(url);
                        result.setResult(1);
                    } else {
                        result.setErrorMsg("暂时无法播放，请稍后再试!");
                    }
                } else {
                    result.setErrorMsg("暂时无法播放，请稍后再试!");
                }
            } else {
                result.setErrorMsg(jsonObject.optString("errorMsg", "暂时无法播放，请稍后再试!"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setErrorMsg("暂时无法播放，请稍后再试!");
        }
        return result;
    }

    private void fetchMediaUrl(String mediaInfoPath, final long time, final int targetIndex, final MediaUrlCallback callback) {
        if (callback != null) {
            // onStart fires before the request is built, so the panel learns about the load even
            // if the request fails.
            callback.onStart(time, targetIndex);
        }
        String baseUrl = "https://media-api.example/";
        ScreenCastApi service = RetrofitProvider.createRetrofitMaybeToken(baseUrl, true)
                .create(ScreenCastApi.class);
        // enqueue runs the request asynchronously; on Android, Retrofit delivers onFailure or
        // onResponse on the main thread.
        service.getMediaInfo(mediaInfoPath)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        ResponseResult<String> error = buildErrorResult(t);
                        dispatchResult(time, targetIndex, error, callback);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response != null) {
                            // body() is null for an unsuccessful HTTP status, which
                            // parseResponseJson treats as blank.
                            String responseJson = response.body();
                            ResponseResult<String> result = parseResponseJson(responseJson);
                            dispatchResult(time, targetIndex, result, callback);
                        }
                    }
                });
    }

    private ScreencastListener connectListener = new ScreencastListener() {
        @Override
        public void onPacket(ConnectionState packet) {
            if (packet.isOpen()) {
                if (!connected) {
                    subscribeTopic();
                    MediaPanelController.getInstance().reloadCurrent();
                    connected = true;
                }
            } else if (packet.isDisconnected()) {
                Log.i("connect:", "disconnect");
                connected = false;
            }
        }
    };

    /**
     * Created on the thread that constructs the controller and passed to TeacherPanelSync, so
     * progress frames are handled on that thread.
     */
    private Handler handler = new Handler();

    public void showPanel() {
        MediaPanelController.getInstance().playAt(mediaType);
    }

    private void startPlayback(Context context, List<MediaData> data, int mediaType) {
        // A null list is ignored, leaving any earlier state untouched.
        if (data == null) {
            return;
        }
        // The application context is stored so the singleton does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        mediaList.clear();
        mediaList.addAll(data);
        this.mediaType = mediaType;

        // Must come after the list and mediaType are set, because setupPanel loads both into the
        // panel.
        setupPanel();

        ConnectionFactory.getInstance().addListener(connectListener);
        connected = ScreenCastStarter.getInstance()
                .isStarted();
        Log.i("test", "hasinit:" + connected);
        // If the service is not yet started, the panel is not shown here; connectListener
        // subscribes and reloads once the connection opens.
        if (connected) {
            subscribeTopic();
            showPanel();
        } else {
            ScreenCastStarter.getInstance()
                    .startScreenCastService(context);
        }
    }

    public void resume() {
        MediaPanelController.getInstance().onPlaybackEnded();
    }

    private void subscribeTopic() {
        TeacherPanelSync.getInstance().subscribe(handler);
    }

    /**
     * Shared by startPlayback and connectListener; it records whether the topics have been
     * subscribed for the current connection.
     */
    private boolean connected = false;

    public void play(Context context, List<MediaData> data, int mediaType) {
        // Without overlay permission, playback does not start: a toast is shown and the settings
        // screen opened, so play must be called again once permission is granted.
        if (NightModeHelper.canDrawOverlays(context)) {
            startPlayback(context, data, mediaType);
        } else {
            CxToast.makeText(context, R.string.study_screencast_permission_tip_allow_system_alert_window)
                    .show();
            NightModeHelper.openOverlaySettings(context);
        }
    }

    private void setupPanel() {
        MediaPanelController.getInstance()
                .showPanel(context, 0);
        // The resolver and state listener are set before loadPlaylist so the panel can fetch URLs
        // and report state as soon as the playlist arrives.
        MediaPanelController.getInstance()
                .setUrlResolver(mediaCallback);
        MediaPanelController.getInstance()
                .setPanelListener(playStateListener);

        startTime = System.currentTimeMillis();
        MediaPanelController.getInstance()
                .loadPlaylist(startTime, null, mediaList, mediaType);
        ClassCastScreenManager.getInstance()
                .addListener(screencastListener);
    }
}
