/*
 * A Serializable pair of the current user and a note. Serializing it succeeds only if UserProfile
 * and NoteInfo are themselves Serializable.
 */
package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.note.NoteInfo;

import java.io.Serializable;

public class CooperateNote implements Serializable {
    public UserProfile currentUser;
    public NoteInfo note;

    public CooperateNote() {}

    public UserProfile getCurrentUser() {
        return currentUser;
    }
    public NoteInfo getNote() {
        return note;
    }
    public void setCurrentUser(UserProfile currentUser) {
        this.currentUser = currentUser;
    }
    public void setNote(NoteInfo note) {
        this.note = note;
    }


}
