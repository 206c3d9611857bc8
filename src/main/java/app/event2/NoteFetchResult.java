/*
 * Pairs a loaded NoteInfo with the isGetNew flag. There are no setters, so the values come from
 * the constructor or from direct writes to the public fields.
 */
package app.event2;

import com.elnoren.mobile.note.NoteInfo;

/**
 * 笔记加载结果
 *
 */
public class NoteFetchResult {

    /**
     * 笔记信息
     */
    public NoteInfo noteInfo;

    /**
     * 是否获取新笔记
     */
    public boolean isGetNew;

    public NoteFetchResult(NoteInfo noteInfo, boolean isGetNew) {
        this.noteInfo = noteInfo;
        this.isGetNew = isGetNew;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public boolean isGetNew() {
        return isGetNew;
    }
}
