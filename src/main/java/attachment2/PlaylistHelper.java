/*
 * Turns a list of PlayVoiceAttachment items into attachments, then either resumes or refreshes the
 * current player, or starts the list over through AttachmentAudioPlayerHelper. postPlayFromList
 * posts this work to the main looper. playFromList first stores the items in the static
 * playlistCache, which all callers share, and then compares the list against the helper's current
 * playlist.
 */
package attachment2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import java.util.ArrayList;
import java.util.List;

public class PlaylistHelper {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single static list shared by all callers, which getPlaylistCache hands out as the same
     * instance. playFromList clears and refills it on every call, even when nothing is restarted.
     */
    public static final List<PlayVoiceAttachment> playlistCache = new ArrayList<>();

    public static List<PlayVoiceAttachment> getPlaylistCache() {
        return playlistCache;
    }

    @MainThread
    public static void postPlayFromList(Activity activity, List<PlayVoiceAttachment> playVoiceAttachmentList, int position, int positionInMs) {
        // Posting defers the call to a later message on the main looper, so it runs after the
        // current message returns.
        mainHandler.post(() -> PlaylistHelper.playFromList(playVoiceAttachmentList, position, activity, positionInMs));
    }

    /**
     * The raw list is treated as PlayVoiceAttachment items without a check. Any exception,
     * including a position outside the list, is printed and swallowed, and playlistCache has
     * already been replaced by then.
     */
    public static void playFromList(List list, int position, Activity activity, int positionInMs) {
        try {
            List<PlayVoiceAttachment> playlist = list;
            PlaylistHelper.playlistCache.clear();
            PlaylistHelper.playlistCache.addAll(playlist);
            List<Attachment> attachmentList = new ArrayList<>();
            for (PlayVoiceAttachment pva : playlist) {
                attachmentList.add(pva.getAttachment());
            }
            Attachment attachment = attachmentList.get(position);

            // For the same list and the same current attachment, a playing player only has its
            // change listeners notified and a paused one resumes with play(). Every other case
            // restarts through playInService at the given position and offset.
            if (AttachmentAudioPlayerHelper.getInstance(activity).isSamePlaylist(attachmentList)) {
                if (AttachmentAudioPlayerHelper.getInstance(activity).isCurrentlyPlaying(attachment)) {
                    if (AttachmentAudioPlayerHelper.getInstance(activity).getPlayer().requirePlayer().isPlaying()) {
                        AttachmentAudioPlayerHelper.getInstance(activity).getPlayer().requirePlayer().notifyChangeListeners();
                    } else {
                        AttachmentAudioPlayerHelper.getInstance(activity).getPlayer().requirePlayer().play();
                    }
                } else {
                    playInService(activity, attachmentList, position, positionInMs);
                }
            } else {
                playInService(activity, attachmentList, position, positionInMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playInService(Activity activity, List<Attachment> attachmentList, int position, int positionInMs) {
        AttachmentAudioPlayerHelper.getInstance(activity).playListFrom(activity, attachmentList, position, positionInMs);
    }

}
