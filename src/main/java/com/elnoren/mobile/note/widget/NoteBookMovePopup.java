/*
 * Shows a full-screen popup list with two fixed rows, row 0 for the notebook and row 1 for the
 * group, and marks the row whose index equals curPos as selected. Tapping the unmarked row saves
 * the choice in shared preferences under "dynamic_new_group" and reports it to the listener.
 * Tapping the marked row only closes the popup. The adapter and the click handler both read the
 * notebook, group and curPos given to the constructor, and setListener only has to run before a
 * row is tapped.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.content.GsonHolder;

import java.util.ArrayList;

public class NoteBookMovePopup {
    private NoteBook noteBook;
    private FolderSelectListener listener;
    private Group group;
    /**
     * Index of the row drawn with the check mark and treated as a no-op when tapped; it uses the
     * same positions as the adapter, 0 for the notebook and 1 for the group.
     */
    private int curPos;// 0 我的笔记本，1 小组

    public NoteBookMovePopup(NoteBook nb, Group gp, int pos) {
        this.noteBook = nb;
        this.group = gp;
        this.curPos = pos;
    }

    public PopupWindow createPopup(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.unit_sub_listview, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView) view.findViewById(R.id.lvUnit);
        // Hides the wait indicator from the shared list layout, since both rows are built from
        // data this object already holds.
        view.findViewById(com.elnoren.mobile.R.id.pbWait).setVisibility(View.GONE);
        View viewClick = view.findViewById(com.elnoren.mobile.R.id.viewClick);
        // Tapping viewClick closes the popup without saving anything or calling the listener.
        viewClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView.setAdapter(new FolderSelectAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Tapping the row that is already selected closes the popup without touching
                // preferences or the listener. The early exit still calls onItemClickExit so that
                // it pairs with the enter call above.
                if (curPos == position) {
                    popupWindow.dismiss();
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Row 0 removes the saved group, and any other row, which can only be 1, stores
                // the group as JSON under the same key. For example, with curPos 0, tapping row 1
                // writes the group, calls onGroupSelected and then dismisses.
                if (position == 0) {
                    SharedPrefsUtils.remove(context, "dynamic_new_group");
                    if (listener != null) {
                        listener.onNoteBookSelected(noteBook);
                    }
                } else {
                    SharedPrefsUtils.putString2(context, "dynamic_new_group", GsonHolder.gson().toJson(group));
                    if (listener != null) {
                        listener.onGroupSelected(group);
                    }
                }
                popupWindow.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // A background drawable is set together with the outside-touchable and focusable flags so
        // that taps outside the list and the back key can close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    /**
     * Always two rows: getItem returns the notebook for position 0 and the group for every other
     * position, and getView fills each row from those same outer fields.
     */
    private class FolderSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return noteBook;
            }
            return group;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder viewHolder;
            // A recycled row already carries its holder in the view tag, so findViewById runs only
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        com.elnoren.mobile.R.layout.item_folder_select_for_dynamic, null);
                viewHolder = new FolderViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FolderViewHolder) convertView.getTag();
            }
            // The notebook row shows the plain icon and a fixed caption. The group row shows the
            // group avatar and a caption built from the member count, so a count of 5 gives
            // "共享给5人".
            if (position == 0) {
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.avatar.setVisibility(View.GONE);
                viewHolder.nameView.setText(noteBook.getName());
                viewHolder.introView.setText("共享给好友");
            } else {
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.avatar.setVisibility(View.VISIBLE);
                setAvatarImage(viewHolder.avatar, group);
                viewHolder.nameView.setText(group.getName());
                String count = String.format("共享给%d人", group.getMem_count());
                viewHolder.introView.setText(count);
            }
            // The check mark is set on every bind, GONE included, because a recycled row keeps the
            // visibility from the position it last showed.
            if (curPos == position) {
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private class FolderViewHolder {

        ImageView icon;
        GroupAvatar avatar;
        TextView nameView;
        TextView introView;
        ImageView selectIcon;

        public FolderViewHolder(View view) {
            icon = view.findViewById(com.elnoren.mobile.R.id.ivIcon);
            avatar = view.findViewById(com.elnoren.mobile.R.id.ga_avatar);
            nameView = view.findViewById(com.elnoren.mobile.R.id.tvName);
            introView = view.findViewById(com.elnoren.mobile.R.id.tvIntroduction);
            selectIcon = view.findViewById(com.elnoren.mobile.R.id.ivSelect);
        }
    }

    /**
     * A null group gets an empty image list. Otherwise the small image of the group logo is used
     * when a logo exists, falling back to the group's photo list.
     */
    private void setAvatarImage(GroupAvatar avatar, Group group) {
        if(group==null){
            avatar.setImage(new ArrayList<>());
            return;
        }
        if (group.getLogo_img() != null) {
            avatar.setImage(group.getLogo_img().getLitimg());
        } else {
            avatar.setImage(group.getPhotoList());
        }
    }

    public void setListener(FolderSelectListener listener) {
        this.listener = listener;
    }

    /**
     * On a tap of the unselected row exactly one of these methods runs; tapping the selected row
     * or viewClick calls neither.
     */
    public interface FolderSelectListener {
        void onNoteBookSelected(NoteBook noteBook);

        void onGroupSelected(Group group);
    }

}
