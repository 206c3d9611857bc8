/*
 * Keeps one process-wide playback state and address as static fields, guarded by a single
 * ReentrantLock. The setters log their caller and then write under the lock. setStatusAndIp writes
 * both fields in one locked step. The query methods read the state under the lock and compare it
 * with one value or a group of enum values. The composite checks such as isVideoStatus call two
 * single checks, so they take the lock twice and are not one atomic read.
 */
package com.torsavel.mobile.common;

import android.util.Log;

import com.torsavel.mobile.utils.LogHelper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AppStatusManager {

    public static EnumAppStatus status  = EnumAppStatus.free;
    public static String            ipAddress = "0.0.0.0";
    /**
     * Every accessor here uses this lock. Each lock/unlock pair wraps only a field read or
     * assignment, which cannot throw, so the lock is always released.
     */
    public static Lock              lock      = new ReentrantLock();

    public static EnumAppStatus getStatus() {
        lock.lock();
        EnumAppStatus temp = status;
        lock.unlock();
        return temp;
    }

    public static String getIpAddress() {
        lock.lock();
        String temp = ipAddress;
        lock.unlock();
        return temp;
    }

    public static void setStatus(EnumAppStatus tempstatus) {
        // The caller name is used only for the log line. Logging happens before the lock is taken,
        // so the lock is never held while logging.
        String tempCallerInfo = LogHelper.getCallerName(2);
        Log.i("app_status", "who=" + tempCallerInfo + " called setAppStatus(),"
                + "mEnumAppStatus=" + tempstatus + ", who=" + tempCallerInfo);

        lock.lock();
        status = tempstatus;
        lock.unlock();
    }

    public static void setStatusAndIp(EnumAppStatus tempstatus, String tempaddr) {
        String tempCallerInfo = LogHelper.getCallerName(2);
        Log.i("app_status", "who=" + tempCallerInfo + " called setAppStatusIP(),"
                + "mEnumAppStatus=" + tempstatus + ","
                + "m_addr=" + tempaddr + ", "
                + "who=" + tempCallerInfo);

        // Address and status change inside the same critical section, so a locked reader sees
        // either both old values or both new ones for each field it reads.
        lock.lock();
        ipAddress = tempaddr;
        status = tempstatus;
        lock.unlock();
    }


    /**
     * Each media kind has a playing_, a played_ and a stoping_ state, plus the shared free state.
     * The query methods group states by these prefixes.
     */
    public enum EnumAppStatus {
        free,
        playing_mirror,
        played_mirror,
        stoping_mirror,
        playing_video,
        played_video,
        stoping_video,
        playing_music,
        played_music,
        stoping_music,
        playing_photo,
        played_photo,
        stoping_photo,
    }


    /**
     * True only for played_video or played_music. The photo and mirror states give false.
     */
    public static boolean isPlayedVideoOrMusic() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.played_video
                || status == EnumAppStatus.played_music);
        lock.unlock();
        return isrt;
    }

    public static boolean isPlayingVideoOrMusic() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.playing_video
                || status == EnumAppStatus.playing_music);
        lock.unlock();
        return isrt;
    }

    /** Video, music or photo being played or started on the receiver. */
    public static boolean isVideoStatus() {
        // Checks playing_video and then played_video under two separate lock acquisitions, so the
        // status can change between the two reads.
        return isPlayingVideo() || isPlayedVideo();
    }

    public static boolean isMusicStatus() {
        // True for playing_music or played_music. This is read through two separate locked checks.
        return isPlayingMusic() || isPlayedMusic();
    }

    public static boolean isPhotoStatus() {
        // True for playing_photo or played_photo. This is read through two separate locked checks.
        return isPlayingPhoto() || isPlayedPhoto();
    }

    public static boolean isPlayedVideo() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.played_video);
        lock.unlock();
        return isrt;
    }

    public static boolean isPlayingVideo() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.playing_video);
        lock.unlock();
        return isrt;
    }

    public static boolean isFree() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.free);
        lock.unlock();
        return isrt;
    }

    public static boolean isPlayedMirror() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.played_mirror);
        lock.unlock();
        return isrt;
    }

    public static boolean isPlayingMirror() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.playing_mirror);
        lock.unlock();
        return isrt;
    }

    public static boolean isStoppingMirror() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.stoping_mirror);
        lock.unlock();
        return isrt;
    }

    /**
     * Covers video, music and photo but not mirror. isPlayedAny also includes played_mirror.
     */
    public static boolean isPlayedMedia() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.played_video
                || status == EnumAppStatus.played_music
                || status == EnumAppStatus.played_photo);
        lock.unlock();
        return isrt;
    }

    /**
     * Covers video, music and photo but not mirror. isPlayingAny also includes playing_mirror.
     */
    public static boolean isPlayingMedia() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.playing_video
                || status == EnumAppStatus.playing_music
                || status == EnumAppStatus.playing_photo);
        lock.unlock();
        return isrt;
    }

    public static boolean isPlayedMusic() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.played_music);
        lock.unlock();
        return isrt;
    }

    public static boolean isPlayingMusic() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.playing_music);
        lock.unlock();
        return isrt;
    }

    public static boolean isPlayedPhoto() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.played_photo);
        lock.unlock();
        return isrt;
    }

    public static boolean isPlayingPhoto() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.playing_photo);
        lock.unlock();
        return isrt;
    }

    /**
     * True for any of the four played_ states. free, every playing_ state and every stoping_ state
     * give false.
     */
    public static boolean isPlayedAny() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.played_photo
                || status == EnumAppStatus.played_video
                || status == EnumAppStatus.played_music
                || status == EnumAppStatus.played_mirror);
        lock.unlock();
        return isrt;
    }

    public static boolean isPlayingAny() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.playing_mirror
                || status == EnumAppStatus.playing_video
                || status == EnumAppStatus.playing_music
                || status == EnumAppStatus.playing_photo);
        lock.unlock();
        return isrt;
    }

    /**
     * True for any of the four stoping_ states, and mirror is included.
     */
    public static boolean isStoppingAny() {
        lock.lock();
        boolean isrt = (status == EnumAppStatus.stoping_mirror
                || status == EnumAppStatus.stoping_video
                || status == EnumAppStatus.stoping_music
                || status == EnumAppStatus.stoping_photo);
        lock.unlock();
        return isrt;
    }

}
