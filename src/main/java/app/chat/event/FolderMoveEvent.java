/*
 * Holds a current ClassPPT folder and, optionally, a target folder to move into; both can be
 * reassigned through setters.
 */
package app.chat.event;

import com.elnoren.mobile.fanya.ClassPPT;

public class FolderMoveEvent {
    public ClassPPT currentFolder;
    public ClassPPT moveFolder;

    /**
     * Leaves moveFolder null; callers needing a target must use the two-argument constructor or
     * setMoveFolder.
     */
    public FolderMoveEvent(ClassPPT currentFolder) {
        this.currentFolder = currentFolder;
    }

    public FolderMoveEvent(ClassPPT currentFolder, ClassPPT moveToFolder) {
        this.currentFolder = currentFolder;
        this.moveFolder = moveToFolder;
    }

    public ClassPPT getCurrentFolder() {
        return currentFolder;
    }

    public ClassPPT getMoveFolder() {
        return moveFolder;
    }

    public void setCurrentFolder(ClassPPT mCurrentFolder) {
        this.currentFolder = mCurrentFolder;
    }

    public void setMoveFolder(ClassPPT mMoveToFolder) {
        this.moveFolder = mMoveToFolder;
    }
}
