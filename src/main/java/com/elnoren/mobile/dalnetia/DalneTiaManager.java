/*
 * Keeps one app-wide AudioPlayerUiClient and the list of cloud files it was last asked to play.
 * play copies the list into files, turns each file into an Audio that carries the file as its
 * object, and attaches a new CxAudioPlayer that keeps the client's loop and reverse settings. Play
 * addresses are not known up front. The uri resolver wraps each audio's file in a MediaUriFetcher,
 * whose execute asks the cloud disk for media info and returns the hd or sd address, or throws
 * PlayException. hasLocal and isLocal compare objectIds against files and the current audio.
 */
package com.elnoren.mobile.dalnetia;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.AudioUriResolver;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.PlayException;
import com.elnoren.android.media.audioplayer.UriCallable;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dalnetia.DalneTiaUrls;
import app.dalnetia.MirrorTokenInterceptor;
import app.dalnetia.TokenManager;
import app.http.NetworkClient;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.net2.NetworkManager;

/**
 * The cloud disk's media player: plays a list of cloud files from an index in the shared audio player,
 * fetching each file's play address (hd, else sd) from the cloud disk when it comes up.
 */
public class DalneTiaManager {
    /**
     * volatile so that the double-checked locking in getInstance gives other threads a fully built
     * manager.
     */
    public static volatile DalneTiaManager instance;
    /**
     * The application context is held, so keeping the singleton does not keep an activity alive.
     */
    public final Context appContext;
    public final AudioPlayerUiClient player;
    /**
     * A copy of the playlist last passed to play, in the same order; hasLocal compares against it.
     */
    public final List<DalneTiaFile1> files = new ArrayList<>();

    public DalneTiaManager(Context context) {
        appContext = context.getApplicationContext();
        player = new AudioPlayerUiClient(appContext);
    }

    /**
     * Only the first call's context is used; once the instance exists, later contexts are ignored.
     */
    public static DalneTiaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DalneTiaManager.class) {
                if (instance == null) {
                    instance = new DalneTiaManager(context);
                }
            }
        }
        return instance;
    }

    @NonNull
    public AudioPlayerUiClient getPlayer() {
        return player;
    }

    /**
     * Whether the player holds exactly these files (same objects by objectId, same order).
     */
    public boolean hasLocal(List<DalneTiaFile1> list) {
        // A stopped player counts as holding nothing, whatever files still lists. A size mismatch
        // fails before any ids are compared.
        if (list == null || list.size() != files.size() || player.isStopped()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!StringUtils3.isEqual(list.get(i).getObjectId(), files.get(i).getObjectId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether this file is the one the player has now.
     */
    public boolean isLocal(DalneTiaFile1 file) {
        if (file == null || player.isStopped()) {
            return false;
        }
        // The file is matched against the current audio by objectId, so a different object with
        // the same id still counts.
        Audio audio = player.requirePlayer().getCurrentAudio();
        return audio != null && audio.getObject() instanceof DalneTiaFile1
                && StringUtils3.isEqual(((DalneTiaFile1) audio.getObject()).getObjectId(), file.getObjectId());
    }

    /**
     * Plays the files from index on.
     */
    public void play(Activity activity, List<DalneTiaFile1> list, int index) {
        // An empty list shows a toast and leaves files and the current player as they were.
        if (list == null || list.isEmpty()) {
            CxToast.makeText(activity, "播放列表为空").show();
            return;
        }
        // files is replaced before the player is rebuilt, so hasLocal then compares against this
        // new list.
        files.clear();
        files.addAll(list);
        List<Audio> audios = new ArrayList<>();
        for (DalneTiaFile1 file : list) {
            Audio audio = new Audio();
            audio.setTitle(file.getName());
            // 1000L makes the product a long, so a large int duration cannot overflow; for
            // example, 90 becomes 90000.
            audio.setDuration(file.getDuration() * 1000L);
            audio.setObject(file);
            audios.add(audio);
        }
        // Request headers handed to the player built below.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", HttpUtil2.USER_AGENT);
        headers.put("Accept-Language", NetworkManager.getDefaultAcceptLanguage());
        // A new player is built on every call. Loop mode and reverse are read from the current
        // client, so the user's settings carry over into the new playlist.
        CxAudioPlayer cxPlayer = CxAudioPlayer.builder(appContext)
                .setLoopMode(player.getLoopMode())
                .setReversed(player.isReverse())
                .setExtras(null)
                .setPlaylist(audios, index)
                .setHeaders(headers)
                .setStartPosition(0)
                .setUriResolver(new AudioUriResolver() {
                    @Override
                    @NonNull
                    public UriCallable resolve(@NonNull Audio audio) {
                        // The address is fetched only when this fetcher's execute runs, not while
                        // the playlist is being built.
                        return new MediaUriFetcher((DalneTiaFile1) audio.getObject());
                    }
                })
                .build2();
        player.attachPlayer(cxPlayer);
    }

    /**
     * Fetches the play address of one file. execute makes a blocking network call, so it cannot
     * run on Android's main thread.
     */
    public static class MediaUriFetcher implements UriCallable {
        public final DalneTiaFile1 file;

        public MediaUriFetcher(DalneTiaFile1 file) {
            this.file = file;
        }

        @Override
        public Uri execute() throws Exception {
            // TokenManager is a shared singleton, so the file's mirror flag and fid are set on it
            // before the request is sent.
            TokenManager.getInstance().setMirror(file.getIsMirror());
            TokenManager.getInstance().setFid(file.getFid());
            // Only a mirror file gets a resolved base url; other files pass an empty base to
            // getMediaInfoUrl.
            String baseUrl = file.getIsMirror() == 1
                    ? MirrorUtil.resolveYunPanBaseUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig()) : "";
            String url = DalneTiaUrls.getMediaInfoUrl(baseUrl, AccountManager.getInstance().getAccount().getPuid(),
                    "", file.getObjectId());
            String result = NetworkClient.newHttpRequest(url).asPost().addInterceptor(new MirrorTokenInterceptor()).execute().string();
            CloudMediaResponse response = JsonUtils.fromJson(result, CloudMediaResponse.class);
            // A missing or failed response becomes a PlayException with the server's message, or a
            // fixed fallback text when that message is blank.
            if (response == null || !response.getResult() || response.getData() == null) {
                String message = response == null ? null : response.getMsg();
                throw new PlayException(StringUtils3.isBlank(message) ? "暂时无法播放，请稍后再试!" : message);
            }
            // hd is preferred and a blank hd falls back to sd. If both are blank, a PlayException
            // is thrown rather than parsing an empty address.
            String soundUrl = StringUtils3.isBlank(response.getData().getHd()) ? response.getData().getSd() : response.getData().getHd();
            if (StringUtils3.isBlank(soundUrl)) {
                throw new PlayException("暂时无法播放，请稍后再试!");
            }
            return Uri.parse(soundUrl);
        }
    }
}
