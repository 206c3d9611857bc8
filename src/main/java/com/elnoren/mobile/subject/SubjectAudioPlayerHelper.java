/*
 * Plays subject audio lists in a floating-window player owned by an AudioPlayerUiClient, and hands
 * lists with display type 1 to NoWindowAudioPlayerHelper instead. play first checks the overlay
 * permission and an empty list, and asks for confirmation on a mobile connection. It then calls
 * startPlayer, which builds the CxAudioPlayer and attaches it to the client. Status queries,
 * commands and broadcasts go to the floating player while a list is set and the client runs, and
 * to the no-window singleton otherwise. The static helpers are shared with that class: they
 * convert profiles to Audio items, build headers, resolve play URLs and persist one resume
 * position and the loop mode.
 */
package com.elnoren.mobile.subject;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import storage.PreferenceStore;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.BufferingListener;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.PlayException;
import com.elnoren.android.media.audioplayer.PlaylistListener;
import com.elnoren.android.media.audioplayer.ProgressListener;
import com.elnoren.android.media.audioplayer.UriCallable;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientAudioListener;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.subject.audioplayer.AudioContentResult;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.subject.audioplayer.ControlConfig;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.subject.audioplayer.SubjectAudioProfile;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import app.error.ErrorMessages;
import app.http.NetworkClient;
import app.json.JsonUtils;
import app.net2.NetworkManager;
import app.network2.NetworkUtils2;
import app.util7.HexUtils;

import permission.FloatWindowPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectAudioPlayerHelper {
    public final static String LOG_TAG = "SubjectAudioPlayerHelper";

    public static volatile SubjectAudioPlayerHelper sInstance;

    /**
     * Application context, so the singleton holds no Activity.
     */
    public final Context context;
    /**
     * The client owns the floating player; its listeners are wired in the constructor so clicks
     * and state changes reach this helper from the start.
     */
    public final AudioPlayerUiClient client;
    //最后一次播放的音频列表
    public AudioList audioList;

    public SubjectAudioPlayerHelper(Context context) {
        this.context = context.getApplicationContext();
        this.client = new AudioPlayerUiClient(context.getApplicationContext());
        this.client.setAudioListener(sourceListener);
        this.client.setStateListener(stateListener);
    }

    /**
     * Double-checked singleton; only the first caller's context is used.
     */
    public static SubjectAudioPlayerHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SubjectAudioPlayerHelper.class) {
                if (sInstance == null) {
                    sInstance = new SubjectAudioPlayerHelper(context);
                }
            }
        }
        return sInstance;
    }

    public AudioPlayerUiClient getClient() {
        return client;
    }

    /**
     * requirePlayer is only reached once isStopped is false; without a list or with a stopped
     * client the no-window helper answers instead, which may return null.
     */
    public PlayStatus getPlayStatus() {
        if (audioList != null && !client.isStopped()) {
            CxAudioPlayer player = client.requirePlayer();
            String mediaId = null;
            Audio audio = player.getCurrentAudio();
            if (audio != null) {
                mediaId = ((SubjectAudioProfile) audio.getObject()).getMediaId();
            }
            return AudioStatusBroadcast.buildStatus(audioList, mediaId, player.isPlaying(), player.getPlayMode());
        } else {
            return NoWindowAudioPlayerHelper.getInstance(context).getPlayStatus();
        }
    }

    /**
     * Requires audioList to be set, non-empty and its active index in range, as play ensures
     * before calling this directly or through the Wi-Fi dialog.
     */
    public final void startPlayer() {
        List<Audio> list = toAudioList(audioList.getList());
        Audio activeAudio = list.get(audioList.getActiveIndex());
        int startPosition = 0;
        // The saved position is used only when recordPosition is 1 and the single stored record
        // matches the active item's media id.
        if (audioList.getRecordPosition() == 1) {
            startPosition = readSavedPosition(context, (SubjectAudioProfile) activeAudio.getObject());
        }
        CxAudioPlayer player = CxAudioPlayer.builder(context)
                .setName(audioList.getTitle())
                .setPlaylist(list, audioList.getActiveIndex())
                .setStartPosition(startPosition)
                .setHeaders(buildHeaders())
                .setLoopMode(readLoopMode(context))
                .addPlayModeListener(loopModeListener)
                .addProgressListener(progressListener)
                .addChangeListener(playerListener)
                .setUriResolver(MediaUriResolver::new).build2();
        // The client takes over the player; its later state changes come back through
        // stateListener.
        client.attachPlayer(player);
        String playlist = audioList.getPlaylist();
        if (!HexUtils.isBlank(playlist)) {
            // Carries the attached player's uuid so refreshPlaylist ignores the response if a
            // different player is attached by then.
            new PlaylistLoader(client.requirePlayer().getUuid()).load(playlist, new PlaylistLoader.Callback2() {
                @Override
                public void onLoaded(@NonNull String playerId, @NonNull List<SubjectAudioProfile> audioList) {
                    refreshPlaylist(playerId, audioList);
                }

                @Override
                public void onError(@Nullable String msg, @Nullable Throwable throwable) {
                    if (msg == null) {
                        msg = "获取音频列表失败";
                    }
                    LogFacade.createWriter().logger().d(LOG_TAG, msg, throwable);
                }
            });
        }
    }

    /**
     * 播放音频
     *
     * @param activity  activity
     * @param audioList 音频
     */
    public void play(@NonNull Activity activity, @NonNull AudioList audioList) {
        // Display type 1 pauses any floating playback and delegates; this.audioList is left
        // unchanged on this path.
        if (audioList.getPlayerDisplayType() == 1) {
            if (!client.isStopped()) {
                client.pausePlayer();
            }
            NoWindowAudioPlayerHelper.getInstance(activity).play(audioList);
            return;
        }
        // Set before the checks because notifyState reads it to build the broadcast; each failure
        // path broadcasts state 0 and then clears it.
        this.audioList = audioList;
        //悬浮窗权限检测
        boolean hasPermission = FloatWindowPermission.hasPermission(activity);
        if (!hasPermission) {
            // Without overlay permission nothing plays; the dialog only opens settings, and play
            // has to be called again afterwards.
            notifyState(0);
            this.audioList = null;
            showOverlayDialog(activity);
            return;
        }
        if (audioList.getList().isEmpty()) {
            CxToast.makeText(activity, "播放列表为空").show();
            notifyState(0);
            this.audioList = null;
            return;
        }
        // On a mobile data connection playback waits for the dialog; otherwise it starts at once.
        if (NetworkUtils2.isMobileConnected(activity)) {
            showWifiDialog(activity);
        } else {
            startPlayer();
        }
    }

    /**
     * 根据AudioStatusBroadcast.buildStatus获取到播放状态，修改音频相关的播放状态
     *
     * @param playStatus 播放状态
     */
    public void applyStatus(PlayStatus playStatus) {
        // A stopped client or a null status goes to the no-window helper, which ignores null
        // itself; -1 leaves a field unchanged and values outside 0..2 are ignored.
        if (playStatus != null && !client.isStopped()) {
            ControlConfig config = playStatus.getControlConfig();
            if (config != null) {
                CxAudioPlayer player = client.requirePlayer();
                if (config.getPlayState() != -1) {
                    // 0 only re-notifies listeners, 1 starts playback unless already playing, 2
                    // stops.
                    if (config.getPlayState() == 0) {
                        player.notifyChangeListeners();
                    } else if (config.getPlayState() == 1) {
                        if (!player.isPlaying()) {
                            player.play();
                        }
                    } else if (config.getPlayState() == 2) {
                        player.stop();
                    }
                }
                if (config.getLoopMode() != -1) {
                    if (config.getLoopMode() == 0) {
                        client.requirePlayer().setPlayMode(0);
                    } else if (config.getLoopMode() == 1) {
                        client.requirePlayer().setPlayMode(1);
                    } else if (config.getLoopMode() == 2) {
                        client.requirePlayer().setPlayMode(2);
                    }
                }
            }

        } else {
            NoWindowAudioPlayerHelper.getInstance(context).applyStatus(playStatus);
        }
    }

    /**
     * 将播放器状态通过广播发送出去。
     */
    public void notifyState(int state) {
        // With no list set, the no-window helper broadcasts instead, and only if it has a list of
        // its own.
        if (audioList == null) {
            NoWindowAudioPlayerHelper.getInstance(context).notifyState(state);
        } else {
            String activeId = null;
            int loopMode = 0;
            // While the client is stopped the broadcast carries a null media id and loop mode 0.
            if (!client.isStopped()) {
                Audio audio = client.requirePlayer().getCurrentAudio();
                if (audio != null) {
                    activeId = ((SubjectAudioProfile) audio.getObject()).getMediaId();
                }
                loopMode = client.requirePlayer().getPlayMode();
            }
            AudioStatusBroadcast.broadcastStatus(context, this.audioList, activeId, state, loopMode);
        }
    }

    /**
     * Non-cancelable, so a button must be picked: cancel broadcasts state 0 but leaves audioList
     * set, confirm calls startPlayer.
     */
    public final void showWifiDialog(Activity activity) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(activity.getString(R.string.comment_reminder));
        dialog.addMessage(activity.getString(R.string.network_not_wifi_hint));
        dialog.setCancelable(false);
        dialog.setCancelButtonById(R.string.cancel, this::onWifiCancel);
        dialog.setOkButtonById(R.string.ok, this::onWifiConfirm);
        dialog.show();
    }

    private void onWifiCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        notifyState(0);
    }

    private void onWifiConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        startPlayer();
    }

    /**
     * OK opens the system overlay settings via FloatWindowPermission; cancel only closes the
     * dialog.
     */
    public final void showOverlayDialog(Activity context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.addMessage("播放音频需要显示悬浮球，请开启悬浮窗权限");
        dialog.setCancelable(false);
        dialog.setOkButton("去开启", (dialog1, which) -> {
            openOverlaySettings(context, dialog1, which);
        });
        dialog.setCancelButtonById(android.R.string.cancel, null);
        dialog.show();
    }

    public static void openOverlaySettings(Activity activity, DialogInterface dialog, int which) {
        activity.startActivity(FloatWindowPermission.getSettingsIntent(activity));
    }

    /**
     * Pauses both players, so whichever is active stops.
     */
    public void stop() {
        client.pausePlayer();
        NoWindowAudioPlayerHelper.getInstance(context).pause();
    }

    public final ClientAudioListener sourceListener = new ClientAudioListener() {
        @Override
        public void onAudioClicked(AudioPlayerUiClient playerUiClient, Audio audio) {
            // Opens the item's source page when it has one; items without a source URL do nothing
            // on click.
            String sourceUrl = ((SubjectAudioProfile) audio.getObject()).getSourceUrl();
            if (sourceUrl != null) {
                WebAppLauncher.launch(context, sourceUrl);
            }
        }
    };

    public final ClientStateListener stateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient playerUiClient, int state) {
            // Broadcasts first so state 0 still carries the list, then clears it, which routes
            // later calls to the no-window helper.
            notifyState(state);
            if (state == 0) {
                audioList = null;
            }
        }

    };

    /**
     * Registered as the play-mode listener in startPlayer; the int it receives is stored as the
     * loop mode.
     */
    public final BufferingListener loopModeListener = new BufferingListener() {
        @Override
        public void onBuffering(@NonNull CxAudioPlayer player, int loopMode) {
            saveLoopMode(context, loopMode);
        }
    };

    public final void refreshPlaylist(String playerId, List<SubjectAudioProfile> audioList) {
        // Checks isStopped before requirePlayer, and drops results for a player that is no longer
        // attached.
        if (client.isStopped() || !Objects.equals(playerId, client.requirePlayer().getUuid())) {
            return;
        }
        List<Audio> temp = toAudioList(audioList);
        if (!temp.isEmpty()) {
            // Read before the swap; only an idle player gets an explicit listener notification.
            boolean needUpdateUI = !client.requirePlayer().isPlaying();
            client.requirePlayer().setPlaylist(temp);
            if (needUpdateUI) {
                client.requirePlayer().notifyChangeListeners();
            }
        }
    }

    /**
     * Resolves the final play URL for one Audio by fetching a JSON document from its profile's
     * media info URL.
     */
    public static class MediaUriResolver implements UriCallable {
        public final Audio audio;

        public MediaUriResolver(@NonNull Audio audio) {
            this.audio = audio;
        }

        @Nullable
        @Override
        public Uri execute() throws Exception {
            // 获取最终的播放地址
            SubjectAudioProfile recordDetail = (SubjectAudioProfile) audio.getObject();
            String mediaInfoUrl = recordDetail.getMediaInfoUrl();
            // Each failure throws PlayException with a distinct code or message in parentheses.
            if (mediaInfoUrl == null) {
                throw new PlayException("获取播放地址失败（1001）");
            }
            final String res;
            try {
                res = NetworkClient.newHttpRequest(mediaInfoUrl).execute().string();
            } catch (Exception e) {
                e.printStackTrace();
                // Network errors are rewrapped with a readable message from ErrorMessages.
                throw new PlayException("获取播放地址失败（" + ErrorMessages.getMessage(e) + "）");
            }
            AudioContentResult result = JsonUtils.fromJson(res, AudioContentResult.class);
            // result 1 with a non-null mp3 field is the only success; result 1 without it gives
            // code 1002, and any other result throws the server's msg.
            if (result.getResult() == 1) {
                if (result.getData() != null && result.getData().getMp3() != null) {
                    return Uri.parse(result.getData().getMp3());
                }
                throw new PlayException("获取播放地址失败（1002）");
            } else {
                throw new PlayException(result.getMsg());
            }

        }
    }

    /**
     * Saves the position on each progress callback while the active list asks for it, overwriting
     * the single stored record.
     */
    public final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio, int position, int duration) {
            if (audioList != null && audioList.getRecordPosition() == 1) {
                savePosition(context, (SubjectAudioProfile) audio.getObject(), position);
            }
        }
    };

    /**
     * Only item changes matter here: moving to another item stores position 0, which removes the
     * record.
     */
    public final PlaylistListener playerListener = new PlaylistListener() {

        @Override
        public void onItemAdded(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {

        }

        @Override
        public void onItemRemoved(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {

        }

        @Override
        public void onItemSelected(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {

        }

        @Override
        public void onItemChanged(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
            if (audioList != null && audioList.getRecordPosition() == 1) {
                savePosition(context, (SubjectAudioProfile) audio.getObject(), 0);
            }
        }
    };

    /**
     * Builds a new map on each call with the app's user agent and default Accept-Language.
     */
    public static Map<String, String> buildHeaders() {
        Map<String, String> header = new HashMap<>();
        String userAgent = HttpUtil2.USER_AGENT;
        header.put("User-Agent", userAgent);
        header.put("Accept-Language", NetworkManager.getDefaultAcceptLanguage());
        return header;
    }

    /**
     * 保存播放位置，超过一次会覆盖上次位置
     *
     * @param context context
     * @param data    播放对象
     */
    public static void savePosition(Context context, SubjectAudioProfile data, int position) {
        // Only one record exists under KEY_POSITION: a position of 0 or less removes it, a
        // positive one overwrites it with the item's id. Example: after saving id A at 30000,
        // readSavedPosition returns 30000 for A and 0 for B.
        if (position <= 0) {
            PreferenceStore.open(context, PREFS_NAME)
                    .edit().remove(KEY_POSITION).apply();
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("id", data.getMediaId());
                json.put("position", position);
                PreferenceStore.open(context, PREFS_NAME)
                        .edit().putString(KEY_POSITION, json.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when nothing is stored, the stored id belongs to another item, the JSON is
     * malformed or it lacks a position.
     */
    public static int readSavedPosition(@NonNull Context context, @NonNull SubjectAudioProfile data) {
        String raw = PreferenceStore.open(context, PREFS_NAME)
                .getString(KEY_POSITION, null);
        if (raw != null) {
            try {
                JSONObject json = new JSONObject(raw);
                String id = json.optString("id");
                if (Objects.equals(id, data.getMediaId())) {
                    return json.optInt("position", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Key shared by savePosition and readSavedPosition inside PREFS_NAME.
     */
    public final static String KEY_POSITION = "position";

    public final static String KEY_LOOP_MODE = "loopMode";
    /**
     * Preference file holding both the resume record and the loop mode.
     */
    public final static String PREFS_NAME = "subject_audio_player";

    /**
     * 保存播放模式。
     *
     * @param loopMode loopMode
     */
    public static void saveLoopMode(@NonNull Context context, int loopMode) {
        PreferenceStore.open(context, PREFS_NAME)
                .edit().putInt(KEY_LOOP_MODE, loopMode).apply();
    }

    /**
     * Migrates a value left in the "AudioPlayer" preferences: if present it is copied here,
     * removed there and returned, so later calls read this store with a default of 0.
     */
    public static int readLoopMode(@NonNull Context context) {
        //迁移旧的 AudioPlayer 中保存的播放模式
        @SuppressWarnings("all")
        int old = PreferenceStore.open(context, "AudioPlayer")
                .getInt("loopMode", -1);
        if (old != -1) {
            saveLoopMode(context, old);
            PreferenceStore.open(context, "AudioPlayer")
                    .edit().remove("loopMode").apply();
            return old;
        }
        return PreferenceStore.open(context, PREFS_NAME)
                .getInt(KEY_LOOP_MODE, 0);
    }

    public static List<Audio> toAudioList(@NonNull List<SubjectAudioProfile> temp) {
        List<Audio> list = new ArrayList<>();
        for (SubjectAudioProfile it : temp) {
            Uri uri;
            // A local path wins over the remote media path; with neither, the Audio gets a null
            // Uri.
            if (!StringUtils3.isEmpty(it.getMediaLocalPath())) {
                uri = Uri.parse(it.getMediaLocalPath());
            } else if (!StringUtils3.isEmpty(it.getMediaPath())) {
                uri = Uri.parse(it.getMediaPath());
            } else {
                uri = null;
            }
            Audio audio = new Audio();
            String mediaId = it.getMediaId();
            // The id is only set when present; otherwise the Audio keeps its default id.
            if (mediaId != null) {
                audio.setId(mediaId);
            }
            audio.setData(uri);
            audio.setTitle(it.getMediaTitle());
            audio.setDurationF(it.getDuration());
            // The profile is attached so listeners and getPlayStatus can cast back to
            // SubjectAudioProfile; the output keeps input order and size, so the active index
            // lines up.
            audio.setObject(it);
            list.add(audio);
        }
        return list;
    }
}
