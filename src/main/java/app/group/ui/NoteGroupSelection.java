/*
 * Holds a tab id together with the selected NoteGroup; both are set in the constructor and read
 * back through getters.
 */
package app.group.ui;

import com.elnoren.mobile.note.NoteGroup;

public class NoteGroupSelection {
    public int tabId;
    public NoteGroup noteGroup;

    public NoteGroupSelection(int tabId, NoteGroup selNoteGroup) {
        this.tabId = tabId;
        this.noteGroup = selNoteGroup;
    }

    public NoteGroup getNoteGroup() {
        return noteGroup;
    }

    public int getTabId() {
        return tabId;
    }
}
