package com.elnoren.mobile.note.bean;

/**
 * How many notes the account's recycle bin holds (the "data" of the recycle bin count answer);
 * the note list shows it on the recycle bin entry.
 */
public class NoteRecyclebinResouceCount {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
