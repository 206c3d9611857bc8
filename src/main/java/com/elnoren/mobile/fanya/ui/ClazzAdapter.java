/*
 * Backs a list of a course's classes, each row showing the class name and student count and, when
 * showCheck is set, a check box. Checked state comes from two id-matched lists: classes in
 * fixedClazzes are checked and disabled, and those in selectedClazzes are only checked. A tap on a
 * box is reported to the listener with its class; the adapter keeps no selection of its own.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Classes of a course to pick notice receivers from: each row shows the class name and its student
 * count, and in choice mode a check box; classes picked before the screen opened stay checked and
 * can't be unchecked.
 */
public class ClazzAdapter extends BaseAdapter {
    public List<Clazz> clazzes;
    public Context context;
    public ClazzAdapterListener listener;
    public boolean showCheck;
    /**
     * Starts empty; the setters may replace it with null, which contains treats as an empty list.
     */
    public List<Clazz> selectedClazzes = new ArrayList<>();
    public List<Clazz> fixedClazzes = new ArrayList<>();

    public ClazzAdapter(List<Clazz> clazzes, Context context) {
        this.clazzes = clazzes;
        this.context = context;
    }

    public void setListener(ClazzAdapterListener listener) {
        this.listener = listener;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setSelectedClazzes(List<Clazz> selectedClazzes) {
        this.selectedClazzes = selectedClazzes;
    }

    public void setFixedClazzes(List<Clazz> fixedClazzes) {
        this.fixedClazzes = fixedClazzes;
    }

    @Override
    public int getCount() {
        // A null class list shows no rows rather than throwing.
        return clazzes == null ? 0 : clazzes.size();
    }

    @Override
    public Clazz getItem(int position) {
        return clazzes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every field, box state and listener below is set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sel_clazz_receiver, parent, false);
        }
        final Clazz clazz = getItem(position);
        CheckBox checkBox = convertView.findViewById(R.id.cb_selector);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(clazz.name);
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(String.valueOf(clazz.studentcount));
        checkBox.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        boolean fixed = contains(fixedClazzes, clazz);
        // A fixed class is checked even when it is absent from selectedClazzes, and disabling the
        // box keeps the user from unchecking it.
        checkBox.setChecked(fixed || contains(selectedClazzes, clazz));
        checkBox.setEnabled(!fixed);
        // The listener is replaced on every bind, so a recycled row reports the class it shows
        // now. The adapter does not update selectedClazzes itself; the next getView redraws the
        // box from that list.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClazzClick(clazz);
                }
            }
        });
        return convertView;
    }

    /**
     * Matches by id only. An entry with a null id never matches, and neither does a class whose id
     * is null.
     */
    public static boolean contains(List<Clazz> list, Clazz clazz) {
        if (list == null) return false;
        for (Clazz item : list) {
            if (item.id != null && item.id.equals(clazz.id)) return true;
        }
        return false;
    }

    public interface ClazzAdapterListener {
        void onClazzClick(Clazz clazz);
    }
}
