/*
 * Builds an anchored PopupMenu with two items and routes each click to the listener set through
 * setListener. show only displays the menu.
 */
package popup;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.elnoren.mobile.R;

/**
 * The "create" menu of a chapter page, dropped from the toolbar: write a notice about the chapter,
 * or open the chapter's detail page.
 */
public class CreateMenuPopup {

    public interface CreateMenuListener {
        void onCreateNotice();

        void onOpenDetail();
    }

    /**
     * These are used as the menu item ids and are compared against in the click handler.
     */
    public static final int ITEM_CREATE_NOTICE = 1;
    public static final int ITEM_OPEN_DETAIL = 2;

    public final PopupMenu popupMenu;
    public CreateMenuListener listener;

    public CreateMenuPopup(Context context, View anchor) {
        popupMenu = new PopupMenu(context, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, ITEM_CREATE_NOTICE, Menu.NONE, R.string.chapter_menu_create_notice);
        menu.add(Menu.NONE, ITEM_OPEN_DETAIL, Menu.NONE, R.string.chapter_menu_open_detail);
        // With no listener the click returns false and is not consumed. Any id other than
        // ITEM_CREATE_NOTICE calls onOpenDetail.
        popupMenu.setOnMenuItemClickListener(item -> {
            if (listener == null) {
                return false;
            }
            if (item.getItemId() == ITEM_CREATE_NOTICE) {
                listener.onCreateNotice();
            } else {
                listener.onOpenDetail();
            }
            return true;
        });
    }

    public void setListener(CreateMenuListener listener) {
        this.listener = listener;
    }

    public void show() {
        popupMenu.show();
    }
}
