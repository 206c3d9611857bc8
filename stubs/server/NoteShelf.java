/*
 * Stand-in for the two note-server calls the Me tab's Notebooks page (note.ui.NoteListResultFragment) makes beside
 * the note part's: the share state of the user's note books asked at notes.example
 * (app.note.repository.NoteShareRepository.getShareNoteBookList, as note.service.example answers it), and how many
 * cooperative notes the user takes part in (cooperate.example apis/resource/getCooperatorResNum, the "Shared notes"
 * count: notes of others that list the user among their members). Both read the note part's store (Note).
 */
package server;

import java.util.List;
import java.util.Map;

public final class NoteShelf {

    private NoteShelf() {
    }

    static void register() {
        Backend.route("notes.example/apis/note_notebook/getOpenedNotebookList",
                r -> Note.tlist(Note.liveBooks(r, r.param("notebookCid")), 1, 1));
        Backend.route("cooperate.example/apis/resource/getCooperatorResNum", NoteShelf::cooperatorCount);
    }

    static Object cooperatorCount(Backend.Request r) {
        String puid = r.param("cooperatorPuid");
        int count = 0;
        for (Map.Entry<String, List<String>> e : Note.MEMBERS.entrySet()) {
            com.google.gson.JsonObject n = Note.anyNote(e.getKey());
            if (n == null || n.get("delete").getAsInt() == 1) continue;
            synchronized (e.getValue()) {
                if (e.getValue().contains(puid)) count++;
            }
        }
        return Note.ok(count);
    }
}
