/*
 * Builds and shows a popup menu whose entries come from a string-array resource. A tap on an entry
 * goes to a MenuActionListener method chosen by comparing the entry's text with known string
 * resources. The three show methods differ in layout, background, corner and offsets. Each builds
 * the PopupWindow only on the first show and reuses it afterwards, so that first call fixes the
 * layout and the menu array for this instance. setMenuArrayId must therefore come before the first
 * show, while the listener is read at tap time and can change later. The chosen flag links the
 * item-click handler to the dismiss listener, so that onCancel fires only when the menu closes
 * with nothing picked.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class MenuPopupWindow {

    public PopupWindow popupWindow;
    public Context context;
    /**
     * The default menu array, used when setMenuArrayId is not called before the first show.
     */
    public int menuArrayId = R.array.home_popupwindow_subscripte;
    public MenuActionListener listener;

    public MenuPopupWindow(Context context) {
        this.context = context;
    }

    public void showGroupMenu(View view) {
        // Built only when there is no popup yet; later calls reuse it, even from a different show
        // method.
        if (popupWindow == null)
            createPopupWindow(R.layout.group_popupwindow, 0);
        // Anchored to the top right corner, 5dp in from the right edge and 64dp down from the top.
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP,
                (int) DimensionUtils.dpToPx(context, 5),
                (int) DimensionUtils.dpToPx(context, 64));
        PopupManager.getInstance().register(popupWindow);
    }

    public void showLeftMenu(View view) {
        if (popupWindow == null)
            createPopupWindow(R.layout.home_popwindow_left, 0);
        // Mirrors the group menu from the top left corner, 6dp in and 64dp down.
        popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP,
                (int) DimensionUtils.dpToPx(context, 6),
                (int) DimensionUtils.dpToPx(context, 64));
        PopupManager.getInstance().register(popupWindow);
    }

    public void showMidMenu(View view) {
        if (popupWindow == null)
            createPopupWindow(R.layout.group_popupwindow, com.gartetor.R.drawable.bg_popup_mid);
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP,
                (int) DimensionUtils.dpToPx(context, 8),
                (int) DimensionUtils.dpToPx(context, 64));
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Replaces the popupWindow field on each call and returns the new window; the show methods
     * call it only when the field is null.
     */
    public PopupWindow createPopupWindow(int layoutId, int backgroundId) {
        View mRoot = LayoutInflater.from(context).inflate(layoutId, null);
        if (backgroundId != 0) {

            mRoot.setBackgroundResource(backgroundId);
        }
        // Fixed width of 100dp, with the height wrapping the list.
        popupWindow = new PopupWindow(mRoot,
                (int) DimensionUtils.dpToPx(context, 100),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = mRoot.findViewById(R.id.listView);
        // Entries are read once, here, so a later setMenuArrayId has no effect on an existing
        // window.
        String[] items = context.getResources().getStringArray(menuArrayId);
        final MenuItemAdapter adapter = new MenuItemAdapter(context, R.layout.group_popupwindow_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Matching is by displayed text, so an array entry must equal one of these strings
                // in the same locale. For example, an entry equal to the create_folder string
                // calls onCreateFolder. When the listener is null, no branch runs, but the tap
                // still counts as a pick and closes the menu.
                if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.create_folder))
                        && listener != null) {
                    listener.onCreateFolder();
                } else if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.inviteCode_title))
                        && listener != null) {
                    listener.onInviteCode();
                } else if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.to_scan))
                        && listener != null) {
                    listener.onScan();
                } else if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.tab_personal))
                        && listener != null) {
                    listener.onPersonal();
                } else if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.app_market_title))
                        && listener != null) {
                    listener.onAppMarket();
                } else if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.create_group))
                        && listener != null) {
                    listener.onCreateGroup();
                } else if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.create_resource))
                        && listener != null) {
                    listener.onCreateResource();
                } else if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.create_course))
                        && listener != null) {
                    listener.onCreateCourse();
                }else if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.sort_resource))
                        && listener != null) {
                    listener.onSortResource();
                }
                else if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.edit_resources))
                        && listener != null) {
                    listener.onEditResources();
                }
                else if (StringUtils3.isEqual(adapter.getItem(position),context.getResources().getString(R.string.create_folder_subject))
                        && listener != null) {
                    listener.onCreateSubjectFolder();
                }else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.menu_book_room_transfer))
                        && listener != null) {
                    listener.onRoomTransfer();
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.menu_bookMark))
                        && listener != null) {
                    listener.onBookmark();
                } else if (listener != null) {
                    dispatchFolderAction(adapter.getItem(position));
                }
                // Must be set before dismiss so that the dismiss listener sees the tap as a pick,
                // not a cancel.
                chosen = true;
                popupWindow.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // With a background drawable set, the outside-touchable flag lets a tap outside the menu
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Focusable so that the popup takes key events, letting the back key close it.
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing by an outside tap or the back key leaves chosen false, which reports
                // onCancel; resetting it afterwards means the next showing starts with no pick.
                if (!chosen && listener != null) {
                    listener.onCancel();
                }
                chosen = false;
            }
        });
        return popupWindow;
    }

    /** Set by a tap on an item, so that closing the menu after it is not taken as a cancel. */
    public boolean chosen;

    /** The folder menu's items (my_folder_options), matched by label like the others. */
    public final void dispatchFolderAction(String item) {
        // Labels are compared in a fixed order, and the first match wins; a label matching none
        // calls nothing.
        if (StringUtils3.isEqual(item, context.getString(R.string.folder_menu_share))) {
            listener.onShareFolder();
        } else if (StringUtils3.isEqual(item, context.getString(R.string.folder_menu_rename))) {
            listener.onRenameFolder();
        } else if (StringUtils3.isEqual(item, context.getString(R.string.folder_menu_delete))) {
            listener.onDeleteFolder();
        } else if (StringUtils3.isEqual(item, context.getString(R.string.folder_menu_edit))) {
            listener.onEditFolder();
        } else if (StringUtils3.isEqual(item, context.getString(R.string.folder_menu_sort))) {
            listener.onSortFolder();
        } else if (StringUtils3.isEqual(item, context.getString(R.string.folder_menu_move))) {
            listener.onMoveFolder();
        } else if (StringUtils3.isEqual(item, context.getString(R.string.folder_menu_create_subject))) {
            listener.onCreateSubject();
        } else if (StringUtils3.isEqual(item, context.getString(R.string.folder_menu_create_course_subject))) {
            listener.onCreateCourseFolderSubject();
        }
    }

    /**
     * Takes effect only if called before the first show, since the array is read once when the
     * window is built.
     */
    public void setMenuArrayId(int menuArrayId) {
        this.menuArrayId = menuArrayId;
    }

    /**
     * One callback per menu label that the click handler recognises.
     */
    public interface MenuActionListener {

        void onCreateFolder();

        void onInviteCode();

        void onScan();

        void onPersonal();

        void onAppMarket();

        void onCreateGroup();

        void onCreateResource();

        void onCreateCourse();

        void onSortResource();

        void onEditResources();

        void onCreateSubjectFolder();

        void onRoomTransfer();

        void onBookmark();

        void onShareFolder();

        void onRenameFolder();

        void onDeleteFolder();

        void onEditFolder();

        void onSortFolder();

        void onMoveFolder();

        void onCreateSubject();

        void onCreateCourseFolderSubject();

        /** The menu closed with no item chosen. */
        void onCancel();

    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    /**
     * getItem is overridden to return the String itself, for comparison with resource strings.
     * Because this adapter sets no text-field id, ArrayAdapter needs the row layout's root to be
     * the TextView that shows the entry.
     */
    public class MenuItemAdapter extends ArrayAdapter {

        public String[] items;

        public MenuItemAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public String getItem(int position) {
            return items[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call instead of reusing convertView; ArrayAdapter then
            // sets its text from getItem.
            return super.getView(position, LayoutInflater.from(context).inflate(R.layout.group_popupwindow_item, null), parent);
        }
    }
}
