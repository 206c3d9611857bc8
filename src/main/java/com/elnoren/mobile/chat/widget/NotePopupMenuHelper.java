/*
 * Builds two small drop-down menus as PopupWindows backed by a ListView, and maps taps to
 * callbacks on a MenuActionListener. Each create call stores its string resource ids in the shared
 * menuItemResIds field. MenuItemAdapter reads that field each time it is asked, so the most recent
 * create call decides the items of every menu built by this helper instance. A tapped row's id is
 * its string resource id, and the click handler matches on that id to pick the callback.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;

public class NotePopupMenuHelper {
    public interface MenuActionListener {
        void onConversation();

        void onContacts();

        void onBatchEdit();

        void onNewFolder();

        void onNotify();

        void onClearRedPoint();
    }

    /**
     * Must be set before a row is tapped; with no listener set, a tap neither calls back nor
     * closes the popup.
     */
    public MenuActionListener listener;
    public int[] menuItemResIds;

    public PopupWindow createNoteMenu(Context context) {
        // Contains only the conversation, new folder and batch edit entries, so the notify and
        // contacts branches below fire only if their ids are added here.
        menuItemResIds = new int[]{
                R.string.pcenter_message_conversation,
                R.string.public_new_folder,
                R.string.common_batch_edit
        };

        View rootView = LayoutInflater.from(context).inflate(com.gartetor.R.layout.note_popupwindow, null);
        // The container background is taken from the skin helper so the menu follows night mode.
        rootView.findViewById(R.id.container).setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_popupwindow));
        final PopupWindow popupWindow = new PopupWindow(
                rootView, (int) DimensionUtils.dpToPx(context, 104),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(new MenuItemAdapter());
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    if (id == R.string.pcenter_message_conversation) {
                        listener.onConversation();
                    } else if (id == R.string.pcenter_message_notify) {
                        listener.onNotify();
                    } else if (id == R.string.public_new_folder) {
                        listener.onNewFolder();
                    } else if (id == R.string.pcenter_message_Contacts) {
                        listener.onContacts();
                    } else if (id == R.string.common_batch_edit) {
                        listener.onBatchEdit();
                    }
                    // Closes the menu after any tap, including one whose id matches no branch.
                    popupWindow.dismiss();
                }
            }
        });
        listView.setDivider(new ColorDrawable(NightModeHelper.getSkinColor(context, com.gartetor.R.color.DividerColor)));
        listView.setDividerHeight(1);
        // A non-null background, together with outside-touchable and focusable, lets a tap outside
        // the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public PopupWindow createNoteMenuWithFolder(Context context, boolean isGroupList) {
        if (isGroupList) {
            // The group list gets a new-folder entry plus clear-red-point; other lists get
            // clear-red-point only.
            menuItemResIds = new int[]{
                    R.string.menu_group_list_new_folder,
                    R.string.clear_red_point
            };
        } else {
            menuItemResIds = new int[]{
                    R.string.clear_red_point
            };
        }

        View rootView = LayoutInflater.from(context).inflate(com.gartetor.R.layout.note_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(
                rootView, (int) DimensionUtils.dpToPx(context, 112),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(new MenuItemAdapter());
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    if (id == R.string.clear_red_point) {
                        listener.onClearRedPoint();
                    } else if (id == R.string.menu_group_list_new_folder) {
                        listener.onNewFolder();
                    }
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    /**
     * Row count, items and ids all come from menuItemResIds, and each row's id is its string
     * resource id, which the click handlers compare against.
     */
    public class MenuItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItemResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return menuItemResIds[position];
        }

        @Override
        public long getItemId(int position) {
            return menuItemResIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when no recycled view is offered; otherwise the recycled row
                // is reused.
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.gartetor.R.layout.note_popupwindow_item, null);
            }
            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
            // The background and text colour are set again on every bind, so recycled rows still
            // pick up the current skin.
            convertView.findViewById(R.id.container).setBackgroundResource(NightModeHelper.getSkinResId(parent.getContext(), com.gartetor.R.drawable.selector_list_item));
            tvItem.setTextColor(NightModeHelper.getSkinColor(parent.getContext(), R.color.CommentTextColor));
            tvItem.setText(menuItemResIds[position]);
            return convertView;
        }
    }
}
