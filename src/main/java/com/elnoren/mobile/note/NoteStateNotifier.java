package com.elnoren.mobile.note;

import com.elnoren.mobile.group.NotifyFrom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the open note screens (detail, lists, feeds) of a praise or change another one made, with
 * the screen it came from, so each can mirror it and skip its own.
 */
public class NoteStateNotifier {

    private static NoteStateNotifier instance;

    private final List<NoteLikeListener> observers = new CopyOnWriteArrayList<>();

    public static synchronized NoteStateNotifier getInstance() {
        if (instance == null) {
            instance = new NoteStateNotifier();
        }
        return instance;
    }

    public void registerObserver(NoteLikeListener observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(NoteLikeListener observer) {
        observers.remove(observer);
    }

    /** A praise request on the note started (true) or ended (false) on the screen from. */
    public void notifyPraising(boolean isPraising, NotifyFrom from, NoteInfo noteInfo) {
        for (NoteLikeListener observer : observers) {
            observer.onPraiseNotify(isPraising, from);
            observer.onPraiseNoteChanged(isPraising, from, noteInfo);
        }
    }

    /** The note's data (praise state, counts) changed on the screen from. */
    public void notifyNoteChanged(NoteInfo noteInfo, NotifyFrom from) {
        for (NoteLikeListener observer : observers) {
            observer.onNoteNotify(noteInfo, from);
        }
    }
}
