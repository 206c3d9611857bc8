/*
 * A WebView that controls the text-selection action menu: it trims the menu and wraps the paste
 * entries so the host can tell which paste was picked. The typed startActionMode filters the menu
 * by the topic-pasting setting and the user role. Both overloads then hand the mode to
 * setupActionMode, which stores it, clears the drag helper and hooks the paste items. A hooked
 * click records the choice in pasteFlag, forwards to the stored callback and finishes the mode.
 * setProhibitTopicPasting and setUserRole take effect only for modes started after they are
 * called.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.elnoren.libhtmleditor.R;

import app.htmleditor.Clearable;

public class EditorWebView extends WebView {
    public static final int PASTE_ID = android.R.id.paste;
    public static final int PASTE_AS_PLAIN_TEXT_ID = android.R.id.pasteAsPlainText;
    /**
     * Holds the callback of the most recent startActionMode; the paste handlers forward to
     * whatever this holds at click time.
     */
    public ActionMode.Callback callback;
    /**
     * Set by setupActionMode and cleared by finishActionMode, so it is null while no mode is open.
     */
    public ActionMode actionMode;
    public Clearable dragTouchHelperListener;
    /**
     * Paste items are removed only when this is 1 and userRole is true; any other combination
     * takes the copy-group filtering instead.
     */
    public int prohibitTopicPasting;
    public boolean userRole;
    public boolean pasteAllowed = false;
    /**
     * True after the regular paste item was last clicked and false after the plain-text paste
     * item; nothing else shown here changes it.
     */
    public boolean pasteFlag = false;

    public EditorWebView(Context context) {
        this(context, null);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        this.callback = callback;
        ActionMode mode = super.startActionMode(callback, type);
        if (mode != null && mode.getMenu() != null) {
            Menu menu = mode.getMenu();
            // Example: prohibitTopicPasting 1 with userRole true removes the paste, plain-text
            // paste and clipboard items, so setupActionMode then finds nothing to hook. With
            // prohibitTopicPasting 0, only the group holding Copy stays visible.
            if (prohibitTopicPasting == 1 && userRole) {
                removePasteItems(menu);
            } else {
                hideNonCopyMenuGroups(menu);
            }
        }
        return setupActionMode(mode);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        this.callback = callback;
        // This overload skips menu filtering, so only the paste hooking of setupActionMode
        // applies.
        return setupActionMode(super.startActionMode(callback));
    }

    public final void hideNonCopyMenuGroups(Menu menu) {
        try {
            // -1 means no Copy item was found, and then no group is hidden.
            int copyMenuGroupId = -1;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem != null && menuItem.getTitle() != null) {
                    String menuTitle = menuItem.getTitle().toString();

                    // This matches the platform's own Copy string, whereas the paste methods
                    // compare with this library's string resources.
                    if (menuTitle.equals(getContext().getString(android.R.string.copy))) {
                        copyMenuGroupId = menuItem.getGroupId();
                        break;
                    }
                }
            }
            if (copyMenuGroupId != -1) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    if (menuItem != null && menuItem.getGroupId() != copyMenuGroupId) {
                        // Whole groups are hidden, so every item sharing the Copy item's group
                        // stays visible. Any exception is printed and leaves the menu as it stood.
                        menu.setGroupVisible(menuItem.getGroupId(), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去除粘贴
     *
     * @param menu
     */
    public final void removePasteItems(Menu menu) {
        if (menu == null) {
            return;
        }
        try {
            String menuTitle;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem == null || menuItem.getTitle() == null) {
                    continue;
                }
                // Items without a title are skipped above, so filtering continues past them.
                menuTitle = menuItem.getTitle().toString();
                final String PASTE_AS_PLAIN_TEXT = getContext().getString(R.string.paste_as_plain_text);
                final String PASTE = getContext().getString(R.string.paste);
                final String CLIP_BOARD = getContext().getString(R.string.clip_board);
                if (!TextUtils.isEmpty(menuTitle) && TextUtils.equals(menuTitle, PASTE_AS_PLAIN_TEXT)) {
                    menu.removeItem(menuItem.getItemId());
                    // Removing an item shifts later items down one index, so stepping i back makes
                    // the loop examine the item that moved into this slot. For example, with
                    // [Copy, Paste, Clipboard], removing Paste at 1 leaves Clipboard at 1, which
                    // is checked next.
                    --i;
                } else if (!TextUtils.isEmpty(menuTitle) && TextUtils.equals(menuTitle, PASTE)) {
                    menu.removeItem(menuItem.getItemId());
                    --i;
                } else if (!TextUtils.isEmpty(menuTitle) && TextUtils.equals(menuTitle, CLIP_BOARD)) {
                    menu.removeItem(menuItem.getItemId());
                    --i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断是否是小米
    public final boolean isXiaomi() {
        boolean flag = false;
        try {
            // Compares the lowercased Build.BRAND with a fixed brand name; any exception yields
            // false.
            if (TextUtils.equals("xiaomi", android.os.Build.BRAND.toLowerCase())) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean isPastePending() {
        return pasteFlag;
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            // Nulling the field makes repeated calls do nothing and stops the paste handlers
            // forwarding to a finished mode.
            actionMode = null;
        }
    }

    public ActionMode setupActionMode(ActionMode actionMode) {
        // The drag helper is cleared even when no mode was created.
        if (dragTouchHelperListener != null) {
            dragTouchHelperListener.clear();
        }
        if (actionMode != null) {
            this.actionMode = actionMode;
            Menu menu = actionMode.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                // Items whose titles differ from the library's paste strings keep the WebView's
                // own handling.
                if (TextUtils.equals(menuItem.getTitle(), getContext().getString(R.string.paste))) {
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            pasteFlag = true;
                            if (EditorWebView.this.actionMode != null) {
                                // The click is forwarded with the stored mode, and only while a
                                // mode is open; returning true marks the click as handled.
                                callback.onActionItemClicked(EditorWebView.this.actionMode, item);
                            }
                            finishActionMode();
                            return true;
                        }
                    });
                } else if (TextUtils.equals(menuItem.getTitle(), getContext().getString(R.string.paste_as_plain_text))) {
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            pasteFlag = false;
                            if (EditorWebView.this.actionMode != null) {
                                callback.onActionItemClicked(EditorWebView.this.actionMode, item);
                            }
                            finishActionMode();
                            return true;
                        }
                    });
                }
            }
            // Asks the callback to prepare the menu again now that the listeners are set.
            actionMode.invalidate();
        }
        return actionMode;
    }

    public void setDragTouchHelperLisenter(Clearable dragTouchHelperListener) {
        this.dragTouchHelperListener = dragTouchHelperListener;
    }

    public void setProhibitTopicPasting(int prohibitTopicPasting) {
        this.prohibitTopicPasting = prohibitTopicPasting;
    }

    public void setUserRole(boolean userRole) {
        this.userRole = userRole;
    }
}
