/*
 * Adapts the shared AttachmentAudioPlayerHelper player to the editor's AttachmentPlayer interface.
 * The constructor registers two callbacks with the helper. Each callback fans its events out to
 * one listener set: UI state changes go to playStateListeners, and playback progress, with its
 * attachment, goes to progressListeners. Query methods read the helper's player directly, and play
 * and addAttachment only act on an attachment that is already current. loadUrl asks the cloud
 * media API for an attachment's URLs in the background and reports the HD address, or else the SD
 * one, through the UrlLoadListener.
 */
package com.elnoren.mobile.librarys.common;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.callbacks.AttachmentPlayer;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.json.JsonUtils;
import app.listener.AttachmentListener;
import app.listener.ChangeListener;
import app.mirror.MirrorUtil;
import app.net2.RetrofitProvider;
import attachment2.AttachmentAudioPlayerHelper;
import attachment2.PlaylistHelper;
import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.ProgressListener;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import network.ResponseConverter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoiceVedioCallBackImpl implements AttachmentPlayer {

    /**
     * Keeps the application context rather than the one passed in, so this object does not hold an
     * Activity alive.
     */
    public Context appContext;
    /**
     * Filled by addProgressListener. Each listener gets onChanged on every UI state change; the
     * LinkedHashSet keeps insertion order and ignores duplicates.
     */
    public final Set<ChangeListener> playStateListeners = new LinkedHashSet<>();
    /**
     * Filled by addStateListener. Entries leave on removeStateListener or when the owner's
     * lifecycle reaches ON_DESTROY.
     */
    public final Set<AttachmentListener> progressListeners = new LinkedHashSet<>();

    public VoiceVedioCallBackImpl(Context context) {
        appContext = context.getApplicationContext();
        // Java runs field initializers before the constructor body, so both callbacks declared
        // below are already set when they are registered here.
        AttachmentAudioPlayerHelper.getInstance(context).addUiListener(playStateCallback);
        AttachmentAudioPlayerHelper.getInstance(context).addPlayerListener(progressCallback);
    }

    public final ClientStateListener playStateCallback = new ClientStateListener() {

        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            for (ChangeListener listener : playStateListeners) {
                listener.onChanged();
            }
        }
    };

    public final ProgressListener progressCallback = new ProgressListener() {

        @Override
        public void onProgress(@NonNull CxAudioPlayer player, int playlistIndex,
                               @NonNull Audio audio, int currentPosition, int duration) {
            for (AttachmentListener listener : progressListeners) {
                // The cast requires that each Audio object is an Attachment. Every listener
                // receives the same position and duration the player reports.
                listener.onAttachmentProgress((Attachment) audio.getObject(), currentPosition, duration);
            }
        }
    };

    @Override
    public Attachment getCurrentAttachment() {
        // Any state other than stopped counts, so a paused attachment is still returned; a stopped
        // player yields null.
        if (!AttachmentAudioPlayerHelper.getInstance(appContext).getPlayer().isStopped()) {
            return (Attachment) AttachmentAudioPlayerHelper.
                    getInstance(appContext).
                    getPlayer().requirePlayer().
                    getCurrentAudio().getObject();
        }
        return null;
    }

    @Override
    public void loadUrl(Attachment attachment, UrlLoadListener loadUrlListener) {
        // Just delegates; the result arrives later through the listener.
        requestAudioUrl(attachment,loadUrlListener);
    }


    @Override
    public void play(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        // Does not start playback. If the attachment is already current, the player's change
        // listeners are notified so the UI picks up its state; otherwise nothing happens.
        if (AttachmentAudioPlayerHelper.getInstance(appContext).isCurrentlyPlaying(attachment)) {
            AttachmentAudioPlayerHelper
                    .getInstance(appContext)
                    .getPlayer()
                    .requirePlayer()
                    .notifyChangeListeners();
        }
    }

    @Override
    public void seekTo(Attachment attachment, long startPosition) {
        if (AttachmentAudioPlayerHelper.getInstance(appContext).isCurrentlyPlaying(attachment)) {
            // startPosition is in seconds and the player takes milliseconds, so 12 becomes 12000.
            // The seek applies only to the current attachment.
            AttachmentAudioPlayerHelper.
                    getInstance(appContext).getPlayer().requirePlayer().seekTo((int) (startPosition * 1000));
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void addStateListener(@NonNull LifecycleOwner owner, AttachmentListener listener) {
        // Ties the listener to the owner's lifecycle so it is dropped on destroy. Without an
        // owner, the listener stays until removeStateListener is called.
        if (owner != null) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        progressListeners.remove(listener);
                    }
                }
            });
        }
        // Added whether or not an owner was given; adding the same listener twice keeps one entry.
        progressListeners.add(listener);
    }

    @Override
    public void removeStateListener(AttachmentListener listener) {
        progressListeners.remove(listener);
    }

    @Override
    public int getPosition(Attachment attachment) {
        // Returns 0 when the attachment is not current, 1 when it is current and playing, and 2
        // when it is current but not playing.
        if (AttachmentAudioPlayerHelper.getInstance(appContext).isCurrentlyPlaying(attachment)) {
            if (AttachmentAudioPlayerHelper.getInstance(appContext).getPlayer().requirePlayer().isPlaying()) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    @Override
    public void addProgressListener(ChangeListener listener) {
        playStateListeners.add(listener);
    }

    @Override
    public void removeProgressListener(ChangeListener listener) {
        playStateListeners.remove(listener);
    }

    @Override
    public List<PlayVoiceAttachment> getVoiceAttachments() {
        // Returns the PlaylistHelper cache list itself.
        return PlaylistHelper.getPlaylistCache();
    }

    @Override
    public void addAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        // Only brings up the music window for an attachment that is already playing; any other
        // attachment is ignored.
        if (AttachmentAudioPlayerHelper.getInstance(appContext).isCurrentlyPlaying(attachment)) {
            AttachmentAudioPlayerHelper.getInstance(appContext).getPlayer().showMusicWindow();
        }
    }

    /**
     * Requires an attachment with a video part, whose mirror flag, mirror config and file id
     * choose both the token interceptor and the base URL. The request is enqueued, so the listener
     * is called back later and may be null.
     */
    public final void requestAudioUrl(Attachment mAttachment, final UrlLoadListener loadUrlListener) {
        AttVideo att_video = mAttachment.getAtt_video();
        int isMirror = att_video.getIsMirror();
        String mirrorIPPort = att_video.getMirrorConfig();
        String fileId = att_video.getFid();

        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(fileId, isMirror, mirrorIPPort))
                .setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        return JsonUtils.fromJson(body.string(), CloudMediaResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(fileId, isMirror, mirrorIPPort))
                .create(DalneTiaApi.class)
                .getMediaInfoCall(AccountManager.getInstance().getAccount().getPuid(), "", att_video.getObjectId2())
                .enqueue(new Callback<CloudMediaResponse>() {
                    @Override
                    public void onFailure(Call<CloudMediaResponse> call, Throwable t) {
                        // Network failure and a non-successful HTTP response report the same error
                        // text.
                        if (loadUrlListener != null) {
                            loadUrlListener.onUrlError("获取音频地址出错！");
                        }
                    }

                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        if (response.isSuccessful()) {
                            dispatchCloudResult(response, loadUrlListener);
                        } else {
                            if (loadUrlListener != null) {
                                loadUrlListener.onUrlError("获取音频地址出错！");
                            }
                        }
                    }
                });
    }

    public final void dispatchCloudResult(Response<CloudMediaResponse> response, UrlLoadListener loadUrlListener) {
        CloudMediaResponse cloudResponse = response.body();
        // Success needs a body, a true result and data; anything else falls through to the error
        // at the end.
        if (cloudResponse != null && cloudResponse.getResult() && cloudResponse.getData() != null) {
            CloudVideoObject object = cloudResponse.getData();
            String prefUrl = object.getHd();
            // fall back to the SD address when there is no HD one
            if (StringUtils3.isBlank(prefUrl)) {
                prefUrl = object.getSd();
            }
            // A blank HD URL is replaced by the SD one; if that is blank too it ends up as an
            // error.
            if (!StringUtils3.isBlank(prefUrl)) {
                if (loadUrlListener != null) {
                    loadUrlListener.onUrlLoaded(prefUrl);
                }
                return;
            }
        }
        // Reached when the body, result or data check fails, or when both URLs are blank.
        if (loadUrlListener != null) {
            loadUrlListener.onUrlError("获取音频地址出错！");
        }
    }
}
