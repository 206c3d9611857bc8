/*
 * Supplies an empty body for each of these 22 menu callbacks, so a screen's subclass overrides
 * only the actions its menu offers, and any other tap does nothing. The class is abstract though
 * it declares no abstract method, so it is only used through subclasses. A callback added to
 * MenuPopupWindow.MenuActionListener without an empty body here would have to be implemented by
 * every concrete subclass.
 */
package com.elnoren.mobile.main.ui;

/**
 * A MenuPopupWindow listener that ignores every menu action; a screen overrides only the actions
 * of the items its menu shows.
 */
public abstract class OptionsMenuListener implements MenuPopupWindow.MenuActionListener {

    @Override
    public void onCreateFolder() {
    }

    @Override
    public void onInviteCode() {
    }

    @Override
    public void onScan() {
    }

    @Override
    public void onPersonal() {
    }

    @Override
    public void onAppMarket() {
    }

    @Override
    public void onCreateGroup() {
    }

    @Override
    public void onCreateResource() {
    }

    @Override
    public void onCreateCourse() {
    }

    @Override
    public void onSortResource() {
    }

    @Override
    public void onEditResources() {
    }

    @Override
    public void onCreateSubjectFolder() {
    }

    @Override
    public void onRoomTransfer() {
    }

    @Override
    public void onBookmark() {
    }

    @Override
    public void onShareFolder() {
    }

    @Override
    public void onRenameFolder() {
    }

    @Override
    public void onDeleteFolder() {
    }

    @Override
    public void onEditFolder() {
    }

    @Override
    public void onSortFolder() {
    }

    @Override
    public void onMoveFolder() {
    }

    @Override
    public void onCreateSubject() {
    }

    @Override
    public void onCreateCourseFolderSubject() {
    }

    /**
     * Empty as well, so closing the menu does nothing unless the screen overrides it.
     */
    @Override
    public void onCancel() {
    }
}
