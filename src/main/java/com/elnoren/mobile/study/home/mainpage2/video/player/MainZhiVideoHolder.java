/*
 * Keeps one static MainZhiVideoPlayer that every holder instance shares, so one player view serves
 * many places on screen. A holder claims the player through attach. attach releases whoever held
 * it before and builds a new player when the Context differs. Release pauses the player, removes
 * it from its parent, clears the old holder's attached flag and fires that holder's
 * ReleaseCallback. It then unlinks the holder and the main callback from the player. The static
 * pause, destroy and complete helpers act only while the player's current holder is attached, and
 * releaseForContext also detaches the player and drops the static reference.
 */
package com.elnoren.mobile.study.home.mainpage2.video.player;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 缓存播放器的
 */
public class MainZhiVideoHolder {

    /**
     * The shared player. It is null until the first attach, and null again after releaseForContext
     * runs for its Context.
     */
    public static MainZhiVideoPlayer currentPlayer;

    public ReleaseCallback callback;

    /**
     * True from attach until the next releaseCurrent; the static helpers check it through
     * isAttached.
     */
    public boolean attached;

    public MainZhiVideoHolder() {
    }

    public static void pauseCurrent() {
        if (currentPlayer != null) {
            MainZhiVideoHolder holder = currentPlayer.getHolder();
            if (holder != null && holder.isAttached()) {
                currentPlayer.pauseIfPlaying();
            }
        }
    }

    public static void releaseCurrent() {
        if (currentPlayer != null) {
            currentPlayer.pauseIfPlaying();
            // Taking the view out of its old parent lets the next holder add the same view to its
            // own container, because Android throws when adding a view that already has a parent.
            ViewGroup parent = (ViewGroup) currentPlayer.getParent();
            if (parent != null) {
                parent.removeView(currentPlayer);
            }
            MainZhiVideoHolder holder = currentPlayer.getHolder();
            if (holder != null) {
                holder.attached = false;
                if (holder.callback != null) {
                    holder.callback.onRelease();
                }
            }
            currentPlayer.setHolder(null);
            currentPlayer.setMainVideoCallback(null);
        }
    }

    public static void releaseForContext(Context context) {
        // Contexts are compared by reference, so a player built for any other Context is left
        // untouched.
        if (currentPlayer != null && currentPlayer.getContext() == context) {
            releaseCurrent();
            // releaseCurrent leaves currentPlayer set, so detach and the nulling must come after
            // it while the reference is still valid.
            currentPlayer.detach();
            currentPlayer = null;
        }
    }

    public static void destroyCurrent() {
        if (currentPlayer != null) {
            MainZhiVideoHolder holder = currentPlayer.getHolder();
            if (holder != null && holder.isAttached()) {
                currentPlayer.destroy();
            }
        }
    }

    public static void notifyCurrentComplete() {
        if (currentPlayer != null) {
            MainZhiVideoHolder holder = currentPlayer.getHolder();
            if (holder != null && holder.isAttached()) {
                currentPlayer.notifyComplete();
            }
        }
    }

    public boolean isAttached() {
        return attached;
    }

    public MainZhiVideoPlayer attach(Context context) {
        if (currentPlayer == null) {
            currentPlayer = new MainZhiVideoPlayer(context);
        } else {
            // Release runs even when this holder is the current owner: the view leaves its old
            // parent and the previous holder's callback fires.
            releaseCurrent();
            // A view is bound to the Context it was built with, so a different Context gets a
            // fresh player after the old one's manager is released.
            if (context != currentPlayer.getContext()) {
                currentPlayer.detach();
                currentPlayer = new MainZhiVideoPlayer(context);
            }
        }
        // These run after releaseCurrent, so if this holder was the previous owner, the
        // attached=false set during release is overwritten with true.
        currentPlayer.setHolder(this);
        attached = true;
        return currentPlayer;
    }

    public void setCallback(ReleaseCallback callback) {
        this.callback = callback;
    }

    public interface ReleaseCallback {
        void onRelease();
    }
}
