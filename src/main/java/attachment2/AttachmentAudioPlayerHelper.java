/*
 * Keeps one process-wide audio player for voice attachments and connects screens to it.
 * playListFrom checks the overlay permission, any active voice call, an empty list and mobile data
 * before it calls startPlayer. startPlayer copies the attachments into the shared list, wraps each
 * in an Audio, and gives a newly built CxAudioPlayer to the long-lived AudioPlayerUiClient. At
 * play time AudioUriFetcher turns each attachment into a local file, cached file or network Uri.
 * State and progress events from the player fan out to registered listeners through uiForwarder
 * and playerForwarder, and a forwarded state of 0 clears the shared list.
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
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.AudioUriResolver;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.PlayException;
import com.elnoren.android.media.audioplayer.ProgressListener;
import com.elnoren.android.media.audioplayer.UriCallable;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.util.LifecycleCollections;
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
import app.dalnetia.DalneTiaUrls;
import app.dalnetia.MirrorTokenInterceptor;
import app.dalnetia.TokenManager;
import app.mirror.MirrorUtil;
import app.http.NetworkClient;
import app.json.JsonUtils;
import app.util7.HexUtils;
import app.imageedit.UriUtils;
import app.error.ErrorMessages;
import app.network2.NetworkUtils2;
import permission.FloatWindowPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import resource.cache.CacheFileUtil;

import org.json.JSONObject;

/**
 * 全局语音播放器帮助类
 * <p>
 * 全局只存在一个语音播放器，待播放语音通过该播放器进行播放。
 */
public class AttachmentAudioPlayerHelper {
    public static final String TAG = "AttachmentAudioPlayerHelper";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * helper.
     */
    public static volatile AttachmentAudioPlayerHelper instance;
    /**
     * The application context is held so that the singleton does not keep any Activity alive.
     */
    public final Context appContext;
    /**
     * Posts the initial callback to each newly registered listener on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Copy of the playlist last passed to startPlayer, in the same order as the Audio list. The
     * playlist checks (isPlayingSingle, isSamePlaylist) compare against it, and uiForwarder
     * empties it on state 0.
     */
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * Long-lived UI client; each startPlayer call attaches a new CxAudioPlayer to it, and it keeps
     * the loop mode and reverse setting between playlists.
     */
    public final AudioPlayerUiClient player;
    /**
     * Copy-on-write sets, so a listener can be added or removed while the forwarders are
     * iterating.
     */
    public final Set<ClientStateListener> uiListeners = new CopyOnWriteArraySet<>();
    public final Set<ProgressListener> playerListeners = new CopyOnWriteArraySet<>();

    public AttachmentAudioPlayerHelper(Context context) {
        this.appContext = context.getApplicationContext();
        player = new AudioPlayerUiClient(context.getApplicationContext());
        // uiForwarder is an instance field initialised before this constructor body runs, so it is
        // never null here.
        player.setStateListener(uiForwarder);
    }

    /**
     * Only the context from the first call is used; later calls return the existing helper and
     * ignore their argument.
     */
    public static AttachmentAudioPlayerHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AttachmentAudioPlayerHelper.class) {
                if (instance == null) {
                    instance = new AttachmentAudioPlayerHelper(context);
                }
            }
        }
        return instance;
    }

    public void playList(Activity activity, List<Attachment> attachments, int index) {
        playListFrom(activity, attachments, index, 0);
    }

    /**
     * index selects the starting item and position is passed to the player as the start offset.
     * Each guard shows a dialog or toast and returns without touching the current playback.
     */
    public void playListFrom(Activity activity, List<Attachment> attachments, int index, int position) {
        if (!FloatWindowPermission.hasPermission(activity)) {
            this.showFloatWindowPermissionDialog(activity);
            return;
        }

        // Playback is refused while a voice call is active.
        if (VoiceCallManager.hasInstance()) {
            CxToast.makeText(activity, R.string.on_voice_call).show();
            return;
        }

        if (attachments.isEmpty()) {
            CxToast.makeText(activity, "播放列表为空").show();
            return;
        }

        // Only attachments with a remote id count toward the size (see totalFileLength). For
        // example, remote files of 3 MB and 4 MB total 7 MB, which is over 5 MB, so on a mobile
        // connection the user must confirm first. On any other connection, or at 5 MB or less,
        // playback starts directly.
        long petitionSize = 5L;
        // 移动网络下 5M 以上提示用户是否继续
        if (totalFileLength(attachments) > StorageUnit.MEGABYTES.toBytez(petitionSize)
                && NetworkUtils2.isMobileConnected(activity)) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(activity.getString(R.string.comment_reminder));
            dialog.addMessage(activity.getString(R.string.network_not_wifi_hint));
            dialog.setCancelable(false);
            dialog.setCancelButtonById(R.string.cancel, null);
            // The lambda captures the caller's list, index and position, so confirming later plays
            // exactly what was requested.
            dialog.setOkButtonById(R.string.ok, (d, w) -> this.onMobileConfirmed(attachments, index, position, d, w));
            dialog.show();
        } else {
            startPlayer(attachments, index, position);
        }
    }

    /**
     * Dismisses before starting, so the confirmation dialog closes even though it is not
     * cancelable.
     */
    private void onMobileConfirmed(List<Attachment> attachments, int index, int position,
                                   DialogInterface dialog, int which) {
        dialog.dismiss();
        startPlayer(attachments, index, position);
    }

    public final void startPlayer(List<Attachment> attachments, int index, int position) {
        // The incoming list is copied, so later changes to the caller's list do not affect the
        // stored playlist.
        this.attachments.clear();
        this.attachments.addAll(attachments);
        List<Audio> audioList = new ArrayList<>();
        for (Attachment attachment : attachments) {
            AttVoice voice = attachment.getAtt_voice();
            Audio audio = new Audio();
            // A title flag of 0 means the stored file title is not used, and a fixed "untitled"
            // label is shown instead.
            String title = voice.getTitleEdited() != 0
                    ? voice.getFileTitle() : "无标题";
            audio.setTitle(title);
            // The voice length is multiplied by 1000 in long arithmetic, for example 12 becomes
            // 12000.
            audio.setDuration(voice.getVoiceLength() * 1000L);
            // The attachment is stored on the Audio. isCurrentlyPlaying and AudioUriFetcher cast
            // it back to Attachment.
            audio.setObject(attachment);
            audioList.add(audio);
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", HttpUtil2.USER_AGENT);
        headers.put("Accept-Language", NetworkManager.getDefaultAcceptLanguage());
        // A new player is built for each playlist, but it takes the current loop mode and reverse
        // flag from the UI client so the user's settings carry over. Progress goes through
        // playerForwarder, so listeners registered earlier keep receiving it without rebinding.
        CxAudioPlayer player = CxAudioPlayer.builder(this.appContext)
                .setLoopMode(this.player.getLoopMode())
                .setReversed(this.player.isReverse())
                .setName(null)
                .setPlaylist(audioList, index)
                .setHeaders(headers)
                .setStartPosition(position)
                .addProgressListener(this.playerForwarder)
                .setUriResolver(new AudioUriResolver() {
                    // Each Audio gets its own AudioUriFetcher, so the address is resolved lazily
                    // when the player asks for it rather than up front.
                    @Override
                    @NonNull
                    public UriCallable resolve(@NonNull Audio audio) {
                        return new AudioUriFetcher(appContext, audio);
                    }
                })
                .build2();
        // The local variable shadows the field here: the new CxAudioPlayer is attached to the
        // shared UI client held in this.player.
        this.player.attachPlayer(player);
    }

    /**
     * 返回音频播放器
     *
     * @return 音频播放器实例
     */
    @NonNull
    public AudioPlayerUiClient getPlayer() {
        return player;
    }

    /**
     * 观察播放状态，该方法会绑定组件的生命周期
     *
     * @param owner    组件的生命周期所有者
     * @param listener 播放状态观察者
     */
    public void observeUiListener(@NonNull LifecycleOwner owner, @NonNull ClientStateListener listener) {
        // The listener is tied to the owner's lifecycle through LifecycleCollections, so the
        // caller does not remove it by hand.
        LifecycleCollections.bindToLifecycle(owner, this.uiListeners, listener);
        // The current state is posted rather than delivered inline, so the caller finishes
        // registering first. The contains check in the callback skips a listener that was removed
        // before the post ran.
        this.mainHandler.post(() -> this.notifyUiListenerOnBind(listener));
    }

    /**
     * 添加播放状态监听器
     *
     * @param listener 播放状态监听器
     */
    public void addUiListener(@NonNull ClientStateListener listener) {
        this.uiListeners.add(listener);
        // Same as observeUiListener but without lifecycle binding, so the caller must call
        // removeUiListener.
        this.mainHandler.post(() -> this.notifyUiListener(listener));
    }

    /**
     * 移除播放状态监听器
     *
     * @param listener 播放状态观察者
     */
    public void removeUiListener(@NonNull ClientStateListener listener) {
        this.uiListeners.remove(listener);
    }

    /**
     * 观察播放进度，该方法会绑定组件的生命周期
     *
     * @param owner    组件的生命周期所有者
     * @param listener 播放进度观察者
     */
    public void observePlayerListener(@NonNull LifecycleOwner owner, @NonNull ProgressListener listener) {
        LifecycleCollections.bindToLifecycle(owner, this.playerListeners, listener);
        this.mainHandler.post(() -> this.notifyProgressListenerOnBind(listener));
    }

    /**
     * 添加播放进度监听器
     *
     * @param listener 播放进度监听器
     */
    public void addPlayerListener(@NonNull ProgressListener listener) {
        this.playerListeners.add(listener);
        // A listener added while playback is running gets one immediate progress callback with the
        // current position, instead of waiting for the next tick.
        this.mainHandler.post(() -> this.notifyProgressListener(listener));
    }

    /**
     * {@link ProgressListener}移除播放进度监听器
     *
     * @param listener 播放进度观察者
     */
    public void removePlayerListener(@NonNull ProgressListener listener) {
        this.playerListeners.remove(listener);
    }

    private void notifyUiListener(ClientStateListener listener) {
        // No state is pushed when the player is stopped, so a new listener hears nothing until
        // playback starts.
        if (this.uiListeners.contains(listener) && !player.isStopped()) {
            listener.onStateChanged(this.player, this.player.getPlaybackState());
        }
    }

    private void notifyUiListenerOnBind(ClientStateListener listener) {
        if (this.uiListeners.contains(listener) && !player.isStopped()) {
            listener.onStateChanged(this.player, this.player.getPlaybackState());
        }
    }

    /**
     * 播放器未停止时，立即向该监听器回调当前播放进度
     */
    private void notifyProgressListenerOnBind(ProgressListener listener) {
        // requirePlayer is reached only after isStopped returns false. A negative original index
        // or a missing current Audio skips the callback.
        if (this.playerListeners.contains(listener) && !player.isStopped()) {
            CxAudioPlayer player = this.player.requirePlayer();
            int index = player.getOriginalIndex();
            Audio audio = player.getCurrentAudio();
            if (index >= 0 && audio != null) {
                listener.onProgress(player, index, audio, player.getCurrentPosition(), player.getDuration());
            }
        }
    }

    /**
     * 播放器未停止时，立即向该监听器回调当前播放进度
     */
    private void notifyProgressListener(ProgressListener listener) {
        if (this.playerListeners.contains(listener) && !player.isStopped()) {
            CxAudioPlayer player = this.player.requirePlayer();
            int index = player.getOriginalIndex();
            Audio audio = player.getCurrentAudio();
            if (index >= 0 && audio != null) {
                listener.onProgress(player, index, audio, player.getCurrentPosition(), player.getDuration());
            }
        }
    }

    /**
     * Confirming opens the overlay permission settings screen. The play request is not retried, so
     * the user must start playback again afterwards.
     */
    public final void showFloatWindowPermissionDialog(Activity activity) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.addMessage("播放音频需要显示悬浮球，请开启悬浮窗权限");
        dialog.setCancelable(false);
        dialog.setOkButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = FloatWindowPermission.getSettingsIntent(activity);
                activity.startActivity(intent);
            }
        });
        dialog.setCancelButtonById(android.R.string.cancel, null);
        dialog.show();
    }

    // 是否单个语音正处于播放状态
    public boolean isPlayingSingle(Attachment att) {
        // True only when the playlist holds exactly one item and that item matches att. A list of
        // two that contains att gives false.
        if (this.player.isStopped()) {
            return false;
        }
        if (this.attachments.size() != 1) {
            return false;
        }
        return isSameAttachment(att, this.attachments.get(0));
    }

    // 是否当前语音正处于播放状态
    public boolean isCurrentlyPlaying(Attachment att) {
        // Only type-26 attachments are compared, and the item compared is the Audio the player
        // currently holds, not the stored list.
        if (att != null && att.getAttachmentType() == 26) {
            if (player.isStopped()) {
                return false;
            }
            Audio audio = player.requirePlayer().getCurrentAudio();
            if (audio != null) {
                return isSameAttachment(att, (Attachment) audio.getObject());
            }
        }
        return false;
    }

    /**
     * Matches by the first key the left attachment has, in this order: objectId2, then objectId,
     * then local path. For example, if the left side has objectId2 "a" and the right side has
     * null, the result is false even when their objectIds agree. Both sides must be type 26, and
     * the same reference matches whatever its type.
     */
    public final boolean isSameAttachment(Attachment attL, Attachment attR) {
        if (attL == attR) {
            return true;
        }
        if (attL == null || attR == null) {
            return false;
        }
        if (attL.getAttachmentType() == 26 &&
                attR.getAttachmentType() == 26) {
            AttVoice voiceL = attL.getAtt_voice();
            AttVoice voiceR = attR.getAtt_voice();
            // The key is chosen by the left attachment only; if none of the three keys is set on
            // it, the result is false.
            if (voiceL.getObjectId2() != null) {
                return Objects.equals(voiceL.getObjectId2(), voiceR.getObjectId2());
            }
            if (voiceL.getObjectId() != null) {
                return Objects.equals(voiceL.getObjectId(), voiceR.getObjectId());
            }
            if (voiceL.getLocal_Path() != null) {
                return Objects.equals(voiceL.getLocal_Path(), voiceR.getLocal_Path());
            }
        }
        return false;
    }

    /**
     * 获取播放列表需要的流量
     */
    public final long totalFileLength(List<Attachment> playlist) {
        // Local-only voices add nothing, since they use no network data. A single remote id,
        // either objectId or objectId2, is enough to count the file length.
        long length = 0;
        for (Attachment attachment : playlist) {
            AttVoice attVoice = attachment.getAtt_voice();
            if (!StringUtils3.isEmpty(attVoice.getObjectId()) ||
                    !StringUtils3.isEmpty(attVoice.getObjectId2())) {
                length += attVoice.getFileLength();
            }
        }
        return length;
    }

    // 播放列表状态是否一致
    public boolean isSamePlaylist(List<Attachment> playlist) {
        // Returns false while stopped, even when the lists match, so callers treat a stopped
        // player as a different playlist.
        if (this.player.isStopped()) {
            return false;
        }
        if (playlist == null || playlist.size() != this.attachments.size()) {
            return false;
        }
        // Order matters: the same items in a different order give false.
        for (int index = 0; index < playlist.size(); index++) {
            if (!isSameAttachment(playlist.get(index), this.attachments.get(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 音频地址获取类
     */
    public static class AudioUriFetcher implements UriCallable {
        public final Context appContext;
        public final Audio audio;

        public AudioUriFetcher(@NonNull Context appContext, @NonNull Audio audio) {
            this.appContext = appContext.getApplicationContext();
            this.audio = audio;
        }

        /**
         * Resolution order: a cloud item (objectId2) asks the media-info endpoint for a URL, a
         * local path must point to an existing file, and anything else asks the media URL endpoint
         * by objectId. For both network branches, a matching local or cached file is preferred
         * over streaming.
         */
        @Override
        @Nullable
        public Uri execute() throws Exception {
            // Relies on startPlayer having stored an Attachment as the Audio object.
            Attachment attachment = (Attachment) audio.getObject();
            AttVoice attVoice = attachment.getAtt_voice();
            Uri source = null;
            // 这里只负责获取地址，并不真正播放
            // 云盘语音文件
            if (!HexUtils.isEmpty(attVoice.getObjectId2())) {
                // The mirror flag and fid are written to the process-wide TokenManager before the
                // request is built.
                TokenManager.getInstance().setMirror(attVoice.getIsMirror());
                TokenManager.getInstance().setFid(attVoice.getFid());
                // The base URL is resolved from the mirror config only when the mirror flag is 1;
                // otherwise it is an empty string.
                String baseUrl = attVoice.getIsMirror() == 1 ?
                        MirrorUtil.resolveYunPanBaseUrl(attVoice.getFid(), attVoice.getIsMirror(), attVoice.getMirrorConfig())
                        : "";
                String url = DalneTiaUrls.getMediaInfoUrl(baseUrl, AccountManager.getInstance().getAccount().getPuid(),
                        "", attVoice.getObjectId2());
                String result = null;
                try {
                    // Any network failure is rethrown as a PlayException whose message wraps the
                    // original error's message.
                    result = NetworkClient.newHttpRequest(url).setParams("").executeCallback().addInterceptor(new MirrorTokenInterceptor()).build().newCall().string();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new PlayException("获取播放地址失败（" + ErrorMessages.getMessage(e) + "）");
                }
                CloudMediaResponse response = JsonUtils.fromJson(result, CloudMediaResponse.class);
                // A false result becomes a PlayException carrying the server message, or a generic
                // retry message when that message is blank.
                if (!response.getResult()) {
                    String message = response.getMsg();
                    if (StringUtils3.isBlank(message)) {
                        message = "暂时无法播放，请稍后再试!";
                    }
                    throw new PlayException(message);
                }
                // The HD address is used unless it is blank, in which case the SD address is used.
                // If both are blank, no address can be played.
                String soundUrl = HexUtils.isBlank(response.getData().getHd()) ?
                        response.getData().getSd() : response.getData().getHd();
                if (StringUtils3.isBlank(soundUrl)) {
                    throw new PlayException("暂时无法播放，请稍后再试!");
                }
                // 查看本地数据库或文件
                FileRelation relation = getFileRelation(appContext, attachment.getAtt_voice().getObjectId2(), soundUrl);
                // Returns null when neither the recorded local Uri nor a cached copy exists; the
                // network URL is then used.
                source = resolveUri(appContext, relation);
                if (source == null) {
                    // 本地没有可用文件时直接使用网络地址
                    source = Uri.parse(soundUrl);
                }
            } else {
                // 本地路径
                String localPath = attVoice.getLocal_Path();
                // A local path that is set but points to a missing file throws an error instead of
                // falling back to the network.
                if (!HexUtils.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        source = Uri.fromFile(file);
                    } else {
                        throw new PlayException("暂时无法播放，请稍后再试!");
                    }
                } else {
                    String urlPattern = ApiUrls.getMediaUrl(attVoice.getObjectId());
                    String jsonString = NetworkClient.newHttpRequest(urlPattern).execute().string();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // A missing "result" field reads as 0 and is treated as a failure. Only 1
                    // means success.
                    int result = jsonObject.optInt("result");
                    if (result != 1) {
                        String errorMsg = jsonObject.optString("errorMsg");
                        if (StringUtils3.isBlank(errorMsg)) {
                            errorMsg = "暂时无法播放，请稍后再试!";
                        }
                        throw new PlayException(errorMsg);
                    }
                    // On success the playable URL is carried in the "msg" field.
                    String url = jsonObject.optString("msg");
                    if (HexUtils.isBlank(url)) {
                        throw new PlayException("暂时无法播放，请稍后再试!");
                    }
                    // 查看本地数据库或文件
                    FileRelation relation = getFileRelation(appContext, attachment.getAtt_voice().getObjectId(), url);
                    // The same local-first lookup as in the cloud branch, keyed here by objectId.
                    source = resolveUri(appContext, relation);
                    if (source == null) {
                        // 本地没有可用文件时直接使用网络地址
                        source = Uri.parse(url);
                    }
                }
            }

            return source;
        }
    }

    /**
     * With an empty objectId, a new relation with a random UUID as its crc is returned, so it
     * cannot match any stored record. Otherwise the stored record is looked up, and a new relation
     * keyed by objectId is returned when none exists; this method does not save it.
     */
    public static FileRelation getFileRelation(Context context, String objectId, String url) {
        if (StringUtils3.isEmpty(objectId)) {
            FileRelation relation = new FileRelation();
            relation.setUrl(url);
            relation.setCrc(UUID.randomUUID().toString());
            return relation;
        } else {
            FileRelation relation = FileRelationDao.getInstance(context).findByObjectId(objectId);
            if (relation == null) {
                relation = new FileRelation();
                relation.setUrl(url);
                relation.setCrc(objectId);
            }
            return relation;
        }
    }

    public static Uri resolveUri(Context context, FileRelation relation) {
        if (relation == null) return null;
        // The recorded local Uri wins only if it still exists. A stale entry falls through to the
        // cache lookup.
        if (!HexUtils.isBlank(relation.getLocalUri())) {
            Uri uri = Uri.parse(relation.getLocalUri());
            if (UriUtils.uriExists(context, uri)) {
                return uri;
            }
        }
        if (!HexUtils.isBlank(relation.getUrl())) {
            // The cache path is derived from the remote URL. A blank path or a missing file means
            // there is no cached copy.
            String cachedPath = CacheFileUtil.getImagePath(relation.getUrl());
            if (!HexUtils.isBlank(cachedPath)) {
                File localFile = new File(cachedPath);
                if (localFile.exists()) {
                    return Uri.fromFile(localFile);
                }
            }
        }
        return null;
    }

    /**
     * Bridges the single UI client to every registered listener. Listeners are notified before the
     * playlist is cleared, so on state 0 they can still read the stored attachments.
     */
    public final ClientStateListener uiForwarder = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient player, int state) {
            for (ClientStateListener listener : uiListeners) {
                listener.onStateChanged(player, state);
            }
            // State 0 empties the stored playlist, so isPlayingSingle and isSamePlaylist return
            // false afterwards.
            if (state == 0) {
                attachments.clear();
            }
        }
    };

    /**
     * The only progress listener added by startPlayer. It copies each tick unchanged to every
     * registered progress listener.
     */
    public final ProgressListener playerForwarder = new ProgressListener() {
        @Override
        public void onProgress(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio, int position, int duration) {
            for (ProgressListener listener : playerListeners) {
                listener.onProgress(player, index, audio, position, duration);
            }
        }
    };
}
