/*
 * Serves voice attachments for the attachment module: upload status and listeners go to
 * VoiceUploadManager, playback goes to the shared AttachmentAudioPlayerHelper, and edited voice
 * titles are written back to notes through SqliteNoteDao. The singleton registers playerCallback
 * with the player helper once, in its constructor, so each player state change is passed on to the
 * RangeObserver set managed by addVoiceCallback and removeVoiceCallback. bindVoiceView is the main
 * entry from a voice view: it toggles or starts a playlist, or, while screen casting is active,
 * fetches a cloud media URL over Retrofit and hands it to the cast manager.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;

import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.attachment.RangeObserver;
import app.attachment.UploadListener;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import attachment2.AttachmentAudioPlayerHelper;
import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoiceManager implements IAttVoiceManager {
    public static volatile VoiceManager instance;
    public final Context context;
    /**
     * Wrappers registered with VoiceUploadManager, kept so removeVoiceStateListener can find them
     * through the listener each one wraps.
     */
    public final HashSet<UploadListenerAdapter> listeners = new HashSet<>();
    /**
     * A LinkedHashSet ignores a repeated add of the same observer and keeps insertion order, so
     * each observer is notified once per change, in the order it was added.
     */
    public final Set<RangeObserver> callbacks = new LinkedHashSet<>();
    /**
     * The client and state arguments are not passed on; each observer receives only a bare
     * onChanged.
     */
    public final ClientStateListener playerCallback = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            for (RangeObserver callback : callbacks) {
                callback.onChanged();
            }
        }
    };

    /**
     * The instance is created once under the class lock, so the constructor registers
     * playerCallback with the player helper only once.
     */
    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    public VoiceManager() {
        context = AppLifecycleManager.getInstance().getApplication();
        AttachmentAudioPlayerHelper.getInstance(context).addUiListener(playerCallback);
    }

    @Override
    public int getVoiceDuration(Attachment attachment, int duration, String filePath) {
        return VoiceUploadManager.getInstance(context).getUploadStatus(attachment, duration, filePath);
    }

    @Override
    public void playVoice(Attachment attachment, String localPath, int duration) {
        VoiceUploadManager.getInstance(context).addVoiceAttachment(attachment, localPath, duration);
    }

    /**
     * Finds the note by id and updates the first attachment that compareTo matches: its voice
     * title is copied from voiceObject, it is marked edited with 1, and the whole note is saved. A
     * missing note or no match changes nothing, and the loop stops after the first save.
     */
    @Override
    public void setVoicePath(String noteId, Attachment voiceObject) {
        Note note = SqliteNoteDao.getInstance(context).getNote(noteId);
        if (note != null) {
            ArrayList<Attachment> attachments = note.getAttachment();
            for (Attachment item : attachments) {
                if (voiceObject.compareTo(item)) {
                    item.getAtt_voice().setFileTitle(voiceObject.getAtt_voice().getFileTitle());
                    item.getAtt_voice().setTitleEdited(1);
                    note.setAttachment(attachments);
                    SqliteNoteDao.getInstance(context).saveNote(note);
                    break;
                }
            }

        }

    }

    @Override
    public VoicePlayStatus getPlayStatus(Attachment attachmentVoice) {
        // The status stays STOP unless this attachment is the player's current item; in that case
        // it is PLAY or PAUSE according to the underlying player's isPlaying.
        VoicePlayStatus status = VoicePlayStatus.STOP;
        if (AttachmentAudioPlayerHelper.getInstance(context).isCurrentlyPlaying(attachmentVoice)) {
            if (AttachmentAudioPlayerHelper.getInstance(context).getPlayer().requirePlayer().isPlaying()) {
                status = VoicePlayStatus.PLAY;
            } else {
                status = VoicePlayStatus.PAUSE;
            }
        }
        return status;
    }

    @Override
    public void stopVoice(Attachment attachmentVoice) {
        // Pauses whatever the shared player is playing; the attachment argument is not consulted.
        AttachmentAudioPlayerHelper.getInstance(context).getPlayer().pausePlayer();
    }

    @Override
    public void addVoiceCallback(RangeObserver callback) {
        callbacks.add(callback);
    }

    /**
     * Uses the hd URL and falls back to sd when hd is empty. If both are empty, or the body is
     * missing, reports no result or has no data, the error toast is shown instead, and otherwise
     * the URL and the voice's file title go to ClassCastScreenManager.openMedia.
     */
    public final void handleMediaResponse(Response<CloudMediaResponse> response, AttVoice attachmentVoice) {
        CloudMediaResponse mediaResponse = response.body();
        if (mediaResponse != null && mediaResponse.getResult() && mediaResponse.getData() != null) {
            CloudVideoObject data = mediaResponse.getData();
            String url = null;
            if (!CommonUtils2.isEmpty(data.getHd())) {
                url = data.getHd();
            } else {
                url = data.getSd();
            }
            if (CommonUtils2.isEmpty(url)) {
                CxToast.makeText(context, "获取音频地址出错！").show();
            } else {
                ClassCastScreenManager.getInstance().openMedia(context, url, attachmentVoice.getFileTitle());
            }
        } else {
            CxToast.makeText(context, "获取音频地址出错！").show();
        }
    }

    public final void fetchCloudMedia(Attachment mAttachmentVoice) {
        AttVoice attachmentVoice = mAttachmentVoice.getAtt_voice();
        int isMirror = attachmentVoice.getIsMirror();
        String mirrorConfig = attachmentVoice.getMirrorConfig();
        String fid = attachmentVoice.getFid();
        // The interceptor and the base URL are both built from the voice's fid, mirror flag and
        // mirror config, and the response body is parsed by JsonUtils into a CloudMediaResponse.
        // The request sends the current account's puid and the voice's objectId2.
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(fid, isMirror, mirrorConfig)).setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody responseBody) throws IOException {
                        return JsonUtils.fromJson(responseBody.string(), CloudMediaResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getMediaInfoCall(AccountManager.getInstance().getAccount().getPuid(), "", attachmentVoice.getObjectId2())
                .enqueue(new Callback<CloudMediaResponse>() {
                    // Network failures show the same error toast.
                    @Override
                    public void onFailure(Call<CloudMediaResponse> call, Throwable t) {
                        CxToast.makeText(context, "获取音频地址出错！").show();
                    }

                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        // Non-2xx responses are dropped. Only successful bodies reach
                        // handleMediaResponse.
                        if (response.isSuccessful()) {
                            handleMediaResponse(response, attachmentVoice);
                        }
                    }
                });
    }

    @Override
    public void removeVoiceStateListener(UploadListener callback) {
        // Drops every wrapper whose listener is this exact object and detaches each one from
        // VoiceUploadManager; removing through the iterator keeps the loop valid.
        Iterator<UploadListenerAdapter> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            UploadListenerAdapter next = iterator.next();
            if (next.getListener() == callback) {
                iterator.remove();
                VoiceUploadManager.getInstance(context).removeListener(next);
            }
        }
    }

    @Override
    public void addVoiceStateListener(UploadListener callback) {
        // Each call creates a new wrapper, so adding the same callback twice registers it twice
        // with VoiceUploadManager.
        UploadListenerAdapter listener = new UploadListenerAdapter(callback);
        listeners.add(listener);
        VoiceUploadManager.getInstance(context).addListener(listener);
    }

    @Override
    public void removeVoiceCallback(RangeObserver callback) {
        callbacks.remove(callback);
    }

    @Override
    public void bindVoiceView(ViewAttachmentNewVoice viewAttachmentNewVoice, Attachment attachmentVoice) {
        // When this attachment is the current item and is playing, the player's listeners are only
        // notified so views refresh; playback is not restarted.
        if (AttachmentAudioPlayerHelper.getInstance(context).isCurrentlyPlaying(attachmentVoice) && AttachmentAudioPlayerHelper.getInstance(context).getPlayer().requirePlayer().isPlaying()) {
            AttachmentAudioPlayerHelper.getInstance(context).getPlayer().requirePlayer().notifyChangeListeners();
        } else {
            // While the screen-cast manager reports status 1, the voice is sent to casting through
            // fetchCloudMedia and local playback is skipped.
            if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                fetchCloudMedia(attachmentVoice);
                return;
            }
            List<Attachment> playList = new ArrayList<>();
            List<Attachment> attachmentList = viewAttachmentNewVoice.getPlayList();
            // When the view has no playlist, the tapped voice is added to the returned list, so
            // the loop below always has at least that item.
            if (attachmentList.isEmpty()) {
                attachmentList.add(attachmentVoice);
            }
            int index = 0;
            // index is the position in playList, which holds only the type-26 items.
            for (int i = 0; i < attachmentList.size(); i++) {
                Attachment item = attachmentList.get(i);
                if (item.getAttachmentType() == 26) {
                    playList.add(item);
                    AttVoice voice = item.getAtt_voice();
                    // An item matches by objectId2 when that is set, otherwise by objectId, and a
                    // null objectId never matches; with no match index stays 0. Example: a list
                    // [X, Y, Z] in which X and Z have type 26 and Z is tapped gives playList [X,
                    // Z] and index 1.
                    if (voice.getObjectId2() != null
                            ? Objects.equals(voice.getObjectId2(), attachmentVoice.getAtt_voice().getObjectId2())
                            : voice.getObjectId() != null
                            && Objects.equals(voice.getObjectId(), attachmentVoice.getAtt_voice().getObjectId())) {
                        index = playList.size() - 1;
                    }
                }
            }
            // If the helper already holds this exact playlist, tapping the current item resumes it
            // when paused, and tapping another item restarts the list at index; a different
            // playlist always restarts. The view's context is cast to Activity, so the view must
            // sit in an Activity context.
            if (AttachmentAudioPlayerHelper.getInstance(context).isSamePlaylist(playList)) {
                if (AttachmentAudioPlayerHelper.getInstance(context).isCurrentlyPlaying(attachmentVoice)) {
                    // 当前正在播放的语音就是你点击的语音, 执行播放/暂停的切换
                    if (AttachmentAudioPlayerHelper.getInstance(context).getPlayer().requirePlayer().isPlaying()) {
                        AttachmentAudioPlayerHelper.getInstance(context).getPlayer().requirePlayer().notifyChangeListeners();
                    } else {
                        AttachmentAudioPlayerHelper.getInstance(context).getPlayer().requirePlayer().play();
                    }
                } else {
                    AttachmentAudioPlayerHelper.getInstance(context).playList((Activity) viewAttachmentNewVoice.getContext(), playList, index);
                }
            } else {
                AttachmentAudioPlayerHelper.getInstance(context).playList((Activity) viewAttachmentNewVoice.getContext(), playList, index);
            }
        }
    }


}
