/*
 * Builds a drop-down PopupWindow that lists a fixed set of note groups and reports the one tapped.
 * The constructor builds the list once with two entries: id 1 ("all") and id 8 ("particular").
 * createPopupWindow stores the selected id, which the inner adapter reads each time it draws a row
 * to place a check mark on the matching entry. It also wires row taps to listener2, followed by
 * dismissal. selectedId and listener2 are shared instance fields, so a later createPopupWindow or
 * setListener call changes what an already open list shows and reports.
 */
package com.elnoren.mobile.group.module;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.note.NoteGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class NoteGroupPopup {

    public Context context;
    public List<NoteGroup> noteGroups;
    /**
     * If this is null, tapping a row neither reports the group nor dismisses the popup.
     */
    public OnNoteGroupSelectedListener listener2;
    /**
     * Compared with each NoteGroup's id in getView; only a row whose id is equal gets the check
     * mark.
     */
    public int selectedId;

    public interface OnNoteGroupSelectedListener {
        void onNoteGroupSelected(NoteGroup selectedNoteGroup);
    }

    public NoteGroupPopup(Context context) {
        this.context = context;
        initNoteGroups();
    }

    public PopupWindow createPopupWindow(final Context context,int selectedId) {
        this.selectedId = selectedId;
        // Inflating with a null root skips the layout params of the XML root, so the size comes
        // from the PopupWindow constructor below.
        final View view = LayoutInflater.from(context).inflate(com.elnoren.study.contacts.R.layout.popupwindow_list, null);
        // Fixed 120 dp width, converted by DimensionUtils, with a height that wraps the list's
        // content.
        final PopupWindow popupWindow = new PopupWindow(view, (int) DimensionUtils.dpToPx(context, 120), ViewGroup
                .LayoutParams.WRAP_CONTENT);
        ListView listView = view.findViewById(com.elnoren.mobile.R.id.listView);
        listView.setAdapter(new NoteGroupAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener2 != null) {
                    // The adapter shows noteGroups in order, one row per entry, so the clicked
                    // position indexes that list directly.
                    listener2.onNoteGroupSelected(noteGroups.get(position));
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // A non-null background is needed for outside-touch and back-key dismissal to work on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // A focusable popup receives key events, which lets the back key close it.
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    /**
     * Called from the constructor, so context must already be set; the constructor assigns it just
     * before this call.
     */
    public final void initNoteGroups() {
        noteGroups = new ArrayList<>();
        Resources resources = context.getResources();
        NoteGroup allGroup = new NoteGroup(1, resources.getString(com.elnoren.mobile.R.string
                .pcenter_notes_all_all));
        noteGroups.add(allGroup);
        NoteGroup particularGroup = new NoteGroup(8, resources.getString(com.elnoren
                .mobile.R.string.pcenter_notes_all_particular));
        noteGroups.add(particularGroup);
    }

    public void setListener(OnNoteGroupSelectedListener listener) {
        this.listener2 = listener;
    }

    /**
     * A non-static inner class, so every row reads the outer popup's current noteGroups and
     * selectedId.
     */
    public class NoteGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return noteGroups.size();
        }

        @Override
        public Object getItem(int position) {
            // The click handler looks groups up by position, so getItem and getItemId are never
            // relied on here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates a new one only when there is
            // none.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.popupwindow_item_2, null);
            }
            TextView tv = convertView.findViewById(com.elnoren.mobile.R.id.tv_item);
            ImageView check = convertView.findViewById(com.elnoren.mobile.R.id.ivSelected);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            NoteGroup noteGroup = noteGroups.get(position);
            tv.setText(noteGroup.getName());
            // The check mark's visibility is set on both branches, so a recycled row never keeps a
            // mark from its previous entry.
            if (noteGroup.getId() == selectedId){
                check.setVisibility(View.VISIBLE);
            }else {
                check.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
