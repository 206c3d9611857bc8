/*
 * Describes a selected note tab by an int type, an int tab id and its NoteGroup.
 */
package app.event2;

import com.elnoren.mobile.note.NoteGroup;

/**
 * 选中的笔记选项卡
 *
 */
public class NoteGroupTab {
    public int type;
    public int tabId;
    public NoteGroup noteGroup;
    /**
     * The third argument is stored as noteGroup. type and tabId are both ints, so swapping them
     * still compiles.
     */
    public NoteGroupTab(int type, int tabId, NoteGroup selNoteGroup) {
        this.type = type;
        this.tabId = tabId;
        this.noteGroup = selNoteGroup;
    }

    public NoteGroup getNoteGroup() {
        return noteGroup;
    }

    public int getTabId() {
        return tabId;
    }

    public int getType() {
        return type;
    }
}
