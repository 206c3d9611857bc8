/*
 * Shows a full-screen grid of note groups followed by one extra trailing cell, and reports a tap
 * either as the chosen NoteGroup or, for the trailing cell, through onPersonGroupSelected.
 * setGroups replaces the contents of the held group list, leaving out any group with id 21, and
 * refreshes the grid if it already exists. createPopup stores the context, the selected id, the
 * selected group id and the grid, and updateBackground and the adapter read these fields. The
 * adapter highlights a group when both its id and its group id match the selection, and null and
 * empty group ids count as equal.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class NoteGroupPopup {
    private Context appContext;
    private NoteGroupSelectDialog.OnGroupSelectListener listener;
    private List<NoteGroup> groups;
    private Context context;
    /**
     * Together with selectGroupId, identifies the highlighted group. getView reads both on every
     * bind, so after calling a setter, refreshGrid updates the rows already shown.
     */
    private int selectId;
    private String selectGroupId;
    private GridView gridView;
    private View popupView;

    public NoteGroupPopup(Context context, int type) {
        groups = new ArrayList<>();
        this.appContext = context;
    }

    public NoteGroupPopup(Context context) {
        groups = new ArrayList<>();
        this.appContext = context;
    }

    public void updateBackground() {
        // Reads gridView and context, which only createPopup assigns, so this needs createPopup to
        // have run first.
        gridView.setBackgroundResource(NightModeHelper.getSkinResId(context,R.color.background));
    }

    public PopupWindow createPopup(final Context context, int selectId, String selectGroupId) {
        this.selectId = selectId;
        this.selectGroupId = selectGroupId;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_note_group, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        gridView = view.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // Positions below groups.size() are groups, and the single extra position
                    // equal to groups.size() is the trailing cell. With three groups, positions 0
                    // to 2 report a group and position 3 calls onPersonGroupSelected. Without a
                    // listener nothing is reported and the popup stays open.
                    if(position<groups.size()) {
                        listener.onGroupSelected(groups.get(position));
                    }else{
                        listener.onPersonGroupSelected();
                    }
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        gridView.setAdapter(new GroupAdapter());
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Called only after gridView and context are assigned above, since updateBackground reads
        // both.
        updateBackground();
        return popupWindow;
    }

    /**
     * Null and empty count as the same id, so a group without a group id matches a selection
     * without one. For example, (null, "") gives true while ("a", null) gives false.
     */
    private boolean isSameGroupId(String gr1, String gr2) {
        if (TextUtils.isEmpty(gr1) && TextUtils.isEmpty(gr2)) {
            return true;
        }
        return TextUtils.equals(gr1, gr2);
    }

    /**
     * Returns the first group whose id and group id both match. If none matches it falls back to
     * the first group, and it returns null only when the list is empty.
     */
    public NoteGroup findGroup(int id, String groupId) {
        for (NoteGroup noteGroup : groups) {
            if (noteGroup.getId() == id && isSameGroupId(noteGroup.getGroupId(), groupId)) {
                return noteGroup;
            }
        }
        if (!groups.isEmpty()) {
            return groups.get(0);
        }
        return null;
    }

    public void refreshGrid() {
        // Does nothing until createPopup has built the grid. The new groups then appear once the
        // adapter is created.
        if (null != gridView && null != gridView.getAdapter()) {
            ((GroupAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void setGroups(List<NoteGroup> listGroup) {
        if (null != groups) {
            groups.clear();
        } else {
            groups = new ArrayList<>();
        }
        // The list is cleared in place first, so a null or empty argument leaves only the trailing
        // cell in the grid.
        if (null != listGroup && !listGroup.isEmpty()) {
            for (NoteGroup noteGroup : listGroup) {
                // Groups with id 21 are skipped, so they never appear in the grid or in findGroup
                // results.
                if(noteGroup.getId()==21){
                    continue;
                }
                groups.add(noteGroup);
            }
        }
        refreshGrid();
    }

    private class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One more than the group count for the trailing cell, so even an empty list shows one
            // cell.
            return groups.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The trailing position has no NoteGroup behind it, so null is returned for it.
            if (position >= groups.size()) {
                return null;
            }
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.popupwindow_item_dynamic, null);
            }
            TextView textView = convertView.findViewById(R.id.tv_item);
            View ll_container = convertView.findViewById(R.id.ll_container);
            textView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
            // Background and text color are set in both branches on every bind because recycled
            // cells keep the previous cell's look. A group is drawn in the blue resource only when
            // it matches the selection, and the trailing cell always uses blue with the blue
            // background.
            if (position < groups.size()) {
                NoteGroup group = groups.get(position);
                textView.setText(group.getName());
                ll_container.setBackgroundResource(R.drawable.dynamic_title_item_gray_bg);
                if (group.getId() == selectId && isSameGroupId(group.getGroupId(), selectGroupId)) {
                    textView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
            } else {
                textView.setText(context.getString(R.string.pcenter_message_my_Persongroup));
                textView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                ll_container.setBackgroundResource(R.drawable.dynamic_title_item_blue_bg);
            }
            return convertView;
        }
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    public void setSelectGroupId(String selectGroupId) {
        this.selectGroupId = selectGroupId;
    }

    public void setListener(NoteGroupSelectDialog.OnGroupSelectListener listener) {
        this.listener = listener;
    }

}
