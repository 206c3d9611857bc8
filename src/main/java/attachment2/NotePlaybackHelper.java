/*
 * Plays lists of voice attachments through one process-wide AudioPlayerUiClient. Callers go
 * through play or playAt, which check the floating window permission, an active voice call, an
 * empty list and the network type. Only after those checks does startPlayer copy the list, build a
 * CxAudioPlayer with request headers and the UI client's loop and reverse settings, and attach it.
 * PlayUriProvider resolves each track's URI lazily: it picks a local file, the media url API or
 * the cloud media API, then prefers a cached local copy through getFileRelation and resolveUri.
 * The playlist field holds the helper's copy of the list, which isSingleAudioPlaying and
 * isSamePlaylist read.
 */
package attachment2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.AudioUriResolver;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.PlayException;
import com.elnoren.android.media.audioplayer.StartListener;
import com.elnoren.android.media.audioplayer.UriCallable;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.util.StorageUnit;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import app.net2.NetworkManager;
import app.http.NetworkClient;
import app.dalnetia.DalneTiaUrls;
import app.dalnetia.MirrorTokenInterceptor;
import app.dalnetia.TokenManager;
import app.mirror.MirrorUtil;
import app.json.JsonUtils;
import app.error.ErrorMessages;
import app.util7.HexUtils;
import app.imageedit.UriUtils;
import app.network2.NetworkUtils2;
import resource.cache.CacheFileUtil;
import permission.FloatWindowPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class NotePlaybackHelper {

    public static final String TAG = "NoteReadAudioPlayerHelper";

    public final Context appContext;
    public final AudioPlayerUiClient playerUi;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public List<Audio> playlist = new ArrayList<>();
    public static volatile NotePlaybackHelper instance;

    /**
     * Double-checked locking on the volatile field yields one helper per process. Only the first
     * caller's context is used; contexts passed on later calls are ignored.
     */
    public static NotePlaybackHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotePlaybackHelper.class) {
                if (instance == null) {
                    instance = new NotePlaybackHelper(context);
                }
            }
        }
        return instance;
    }

    public NotePlaybackHelper(Context context) {
        // Always hold Application context to avoid leaking an Activity through the Service client
        this.appContext = context.getApplicationContext();
        this.playerUi = new AudioPlayerUiClient(context.getApplicationContext());
    }

    @NonNull
    public AudioPlayerUiClient getPlayer() {
        return playerUi;
    }

    /**
     * A stopped player counts as playing nothing. requirePlayer() is reached only after
     * isStopped() is false, and its current audio is then compared with isSameAudio.
     */
    public boolean isCurrentAudio(Audio audio) {
        if (playerUi.isStopped()) {
            return false;
        }
        return isSameAudio(audio, playerUi.requirePlayer().getCurrentAudio());
    }

    /**
     * Compares two {@link Audio} instances by id, then by data.
     * Null-safe: returns {@code true} when both are null / the same reference,
     * {@code false} when exactly one is null.
     */
    public final boolean isSameAudio(Audio a, Audio b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        // Example: ids "a1" and "a1" match at once. Ids "a1" and "a2" fall through to comparing
        // data, so two audios pointing at the same URI string still match, while null data on
        // either side gives false.
        if (StringUtils3.isEqual(a.getId(), b.getId())) return true;
        if (a.getData() != null && b.getData() != null) {
            return StringUtils3.isEqual(a.getData().toString(), b.getData().toString());
        }
        return false;
    }

    public boolean isSingleAudioPlaying(Audio audio) {
        if (playerUi.isStopped()) return false;
        // Only a one-item copy counts, so an audio played as part of a longer list returns false
        // even when it is the current track.
        if (playlist.size() != 1) return false;
        return isSameAudio(audio, playlist.get(0));
    }

    public boolean isSamePlaylist(List<Audio> audioList) {
        if (playerUi.isStopped()) return false;
        // Both lists must have the same length and the same audio at each index by isSameAudio;
        // the same items in another order do not match.
        if (audioList == null || audioList.size() != playlist.size()) return false;
        for (int i = 0; i < audioList.size(); i++) {
            if (!isSameAudio(audioList.get(i), playlist.get(i))) {
                return false;
            }
        }
        return true;
    }

    public void play(Activity activity, List<Audio> audioList, int position) {
        playAt(activity, audioList, position, 0);
    }

    /**
     * The checks run in a fixed order, and each failing one returns before playback. Missing
     * permission opens the settings dialog; an active voice call or an empty list shows a toast.
     * audioList must not be null, since isEmpty() is called on it. Because the permission path
     * returns, the user has to start playback again after granting it.
     */
    public void playAt(Activity activity, List<Audio> audioList, int position, int positionInMs) {
        // 检测悬浮窗权限
        if (!FloatWindowPermission.hasPermission(activity)) {
            showFloatPermissionDialog(activity);
            return;
        }

        if (VoiceCallManager.hasInstance()) {
            CxToast.makeText(activity, R.string.on_voice_call).show();
            return;
        }
        if (audioList.isEmpty()) {
            CxToast.makeText(activity, "播放列表为空").show();
            return;
        }
        // The confirmation dialog appears only when this byte comparison holds and the device is
        // on a mobile connection. The dialog is set non-cancelable, Cancel passes a null listener
        // so nothing starts, and OK continues through onWifiConfirmed with the same arguments. In
        // every other case playback starts at once.
        if (0L > StorageUnit.MEGABYTES.toBytez(5L)
                && NetworkUtils2.isMobileConnected(activity)) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(activity.getString(R.string.comment_reminder));
            dialog.addMessage(activity.getString(R.string.network_not_wifi_hint));
            dialog.setCancelable(false);
            dialog.setCancelButtonById(R.string.cancel, null);
            dialog.setOkButtonById(R.string.ok, (d, which) ->
                    onWifiConfirmed(audioList, position, positionInMs, d, which));
            dialog.show();
        } else {
            startPlayer(audioList, position, positionInMs);
        }
    }

    private void onWifiConfirmed(List<Audio> audioList, int position, int positionInMs,
                                 DialogInterface dialog, int which) {
        // Dismisses first, then starts with the list, position and offset captured when the dialog
        // was built.
        dialog.dismiss();
        startPlayer(audioList, position, positionInMs);
    }

    public final void startPlayer(List<Audio> audioList, int position, int positionInMs) {
        // Keep our own ordered copy for id matching.
        playlist.clear();
        playlist.addAll(audioList);

        // These headers are handed to the player builder so its requests carry the app's user
        // agent and the default accept-language.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", HttpUtil2.USER_AGENT);
        headers.put("Accept-Language", NetworkManager.getDefaultAcceptLanguage());

        // Loop mode and reverse order are read from the current UI client, so a newly built player
        // keeps the existing settings. A fresh PlayUriProvider resolves each track when it is
        // needed.
        CxAudioPlayer player = CxAudioPlayer.builder(appContext)
                .setName(null)
                .setPlaylist(audioList, position)
                .setHeaders(headers)
                .setStartPosition(positionInMs)
                .setLoopMode(playerUi.getLoopMode())
                .setReversed(playerUi.isReverse())
                .setUriResolver(new PlayUriProvider())
                .addCompletionListener(playbackListener)
                .build2();
        // The built player becomes reachable through playerUi, which isCurrentAudio and the other
        // checks query.
        playerUi.attachPlayer(player);
    }

    /**
     * When onStart is called, the helper's playlist copy is emptied. From then on
     * isSingleAudioPlaying returns false and isSamePlaylist matches only an empty list, until
     * startPlayer refills the copy.
     */
    public final StartListener playbackListener = new StartListener() {
        @Override
        public void onStart(@NonNull CxAudioPlayer player) {
            playlist.clear();
        }
    };

    /**
     * Resolves the playable {@link Audio} URI of a voice attachment: a local file,
     * the cloud media API or the media url API.
     */
    public class PlayUriProvider implements AudioUriResolver {
        public PlayUriProvider() {
        }

        @NonNull
        @Override
        public UriCallable resolve(@NonNull Audio audio) {
            // The callable does its work only when the player executes it, so network calls happen
            // per track at playback time, not when the playlist is built.
            return new UriCallable() {
                @Nullable
                @Override
                public Uri execute() throws Exception {
                    // Every Audio handed to this resolver must carry an Attachment with a voice
                    // part as its object; the cast and getAtt_voice() rely on that.
                    Attachment att = (Attachment) audio.getObject();
                    AttVoice att_voice = att.getAtt_voice();

                    Uri uri;
                    // An empty objectId2 selects the local-file or media url path; a non-empty one
                    // goes to the cloud media API in the else branch.
                    if (HexUtils.isEmpty(att_voice.getObjectId2())) {
                        String local_path = att_voice.getLocal_Path();
                        if (!HexUtils.isEmpty(local_path)) {
                            File localFile = new File(local_path);
                            // A local path whose file no longer exists is not retried over the
                            // network; it fails with a PlayException.
                            if (localFile.exists()) {
                                uri = Uri.fromFile(localFile);
                            } else {
                                throw new PlayException("暂时无法播放，请稍后再试!");
                            }
                        } else {
                            String result = NetworkClient.newHttpRequest(ApiUrls.getMediaUrl(att_voice.getObjectId())).execute().string();
                            JSONObject jsonObject = new JSONObject(result);
                            // The media url API signals success with result 1 and puts the
                            // playable URL in msg. Any other result raises its errorMsg, or a
                            // default message when errorMsg is empty.
                            if (jsonObject.optInt("result") != 1) {
                                String errorMsg = jsonObject.optString("errorMsg");
                                if (StringUtils3.isEmpty(errorMsg)) {
                                    errorMsg = "暂时无法播放，请稍后再试!";
                                }
                                throw new PlayException(errorMsg);
                            }
                            String msg = jsonObject.optString("msg");
                            if (HexUtils.isBlank(msg)) {
                                throw new PlayException("暂时无法播放，请稍后再试!");
                            }
                            // The lookup keys on objectId here, while the cloud branch keys on
                            // objectId2. A cached local copy found through the relation wins over
                            // the remote msg URL.
                            FileRelation fileRelation = getFileRelation(appContext, att.getAtt_voice().getObjectId(), msg);
                            uri = resolveUri(appContext, fileRelation);
                            if (uri == null) {
                                uri = Uri.parse(msg);
                            }
                        }
                    } else {
                        // The shared TokenManager is given this attachment's mirror flag and fid
                        // before the request is built, so it holds the values of the most recently
                        // resolved cloud track.
                        TokenManager.getInstance().setMirror(att_voice.getIsMirror());
                        TokenManager.getInstance().setFid(att_voice.getFid());
                        // A mirror flag of 1 swaps in a base URL resolved from the fid and mirror
                        // config; any other value passes an empty string.
                        String requestUrl = DalneTiaUrls.getMediaInfoUrl(
                                att_voice.getIsMirror() == 1
                                        ? MirrorUtil.resolveYunPanBaseUrl(
                                        att_voice.getFid(), att_voice.getIsMirror(), att_voice.getMirrorConfig()
                                )
                                        : "",
                                AccountManager.getInstance().getAccount().getPuid(),
                                "",
                                att_voice.getObjectId2());
                        String result;
                        // Any exception from the request is printed and rethrown as a
                        // PlayException whose message includes the text from ErrorMessages.
                        try {
                            result = NetworkClient.newHttpRequest(requestUrl)
                                    .executeCallback()
                                    .addInterceptor(new MirrorTokenInterceptor())
                                    .build().newCall()
                                    .string();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new PlayException("获取播放地址失败（" + ErrorMessages.getMessage(e) + "）");
                        }

                        CloudMediaResponse response = JsonUtils.fromJson(result, CloudMediaResponse.class);
                        if (!response.getResult()) {
                            String msg = response.getMsg();
                            if (StringUtils3.isEmpty(msg)) {
                                msg = "暂时无法播放，请稍后再试!";
                            }
                            throw new PlayException(msg);
                        }

                        // The HD URL is used unless it is blank, in which case the SD URL is
                        // taken; if that is empty too, the track fails. Example: hd "" and sd "x"
                        // gives "x".
                        String url = HexUtils.isBlank(response.getData().getHd()) ? response.getData().getSd() : response.getData().getHd();
                        if (StringUtils3.isEmpty(url)) {
                            throw new PlayException("暂时无法播放，请稍后再试!");
                        }

                        FileRelation fileRelation = getFileRelation(appContext, att.getAtt_voice().getObjectId2(), url);
                        uri = resolveUri(appContext, fileRelation);
                        if (uri == null) {
                            uri = Uri.parse(url);
                        }
                    }
                    return uri;
                }
            };
        }
    }

    /**
     * With a blank objectId, a throwaway relation is built with the given url and a random UUID as
     * crc. Otherwise the stored relation for that id is returned unchanged, so its url may differ
     * from the one passed in. Only when none is stored is a new one built with the url and the
     * objectId as crc. Nothing is saved to the DAO in any case.
     */
    public static FileRelation getFileRelation(Context context, String objectId, String url) {
        FileRelation fileRelation;
        if (StringUtils3.isBlank(objectId)) {
            fileRelation = new FileRelation();
            fileRelation.setUrl(url);
            fileRelation.setCrc(UUID.randomUUID().toString());
        } else {
            FileRelationDao fileRelationDao = FileRelationDao.getInstance(context);
            fileRelation = fileRelationDao.findByObjectId(objectId);
            if (fileRelation == null) {
                fileRelation = new FileRelation();
                fileRelation.setUrl(url);
                fileRelation.setCrc(objectId);
            }
        }
        return fileRelation;
    }

    /**
     * Returns a local URI or null; null tells the caller to fall back to parsing the remote URL.
     */
    public static Uri resolveUri(Context context, FileRelation relation) {
        if (relation == null) {
            return null;
        }
        // A stored local URI is used only if UriUtils.uriExists confirms it; a stale one falls
        // through to the cache lookup.
        if (!HexUtils.isBlank(relation.getLocalUri())) {
            Uri cachedUri = Uri.parse(relation.getLocalUri());
            if (UriUtils.uriExists(context, cachedUri)) {
                return cachedUri;
            }
        }
        if (!HexUtils.isBlank(relation.getUrl())) {
            // Next the file cache is checked at a path derived from the remote url, and that file
            // must exist on disk.
            String localCachePath = CacheFileUtil.getImagePath(relation.getUrl());
            if (!HexUtils.isBlank(localCachePath)) {
                File cacheFile = new File(localCachePath);
                if (cacheFile.exists()) {
                    return Uri.fromFile(cacheFile);
                }
            }
        }
        return null;
    }

    // 显示权限对话框
    public final void showFloatPermissionDialog(Activity activity) {
        // The dialog is non-cancelable. OK launches the floating window settings screen from the
        // given activity, while Cancel passes no listener. Either way the earlier playAt call is
        // not resumed.
        CustomDialog dialog = new CustomDialog(activity);
        dialog.addMessage("播放音频需要显示悬浮球，请开启悬浮窗权限");
        dialog.setCancelable(false);
        dialog.setOkButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent t = FloatWindowPermission.getSettingsIntent(activity);
                activity.startActivity(t);
            }
        });
        dialog.setCancelButtonById(android.R.string.cancel, null);
        dialog.show();
    }
}
