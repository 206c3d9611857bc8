/*
 * RecyclerView adapter that shows one row per class with its name, student count and a checkbox.
 * Whether a box is checked is decided on each bind by looking the class up by id in
 * selectedClazzes. A row click is passed to OnClazzClickListener with the bound position and
 * class; the adapter itself never changes either list, so the listener owner must update
 * selectedClazzes and refresh the adapter.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class SelectClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context             context;
    public List<Clazz>         clazzes;
    public List<Clazz>         selectedClazzes;
    public OnClazzClickListener itemClickListener;
    public boolean singleChoice;

    public SelectClassAdapter(Context context,
                              List<Clazz> clazzes,
                              List<Clazz> selectedClazzes) {
        this.context = context;
        this.clazzes = clazzes;
        this.selectedClazzes = selectedClazzes;
    }


    @Override
    public int getItemCount() {
        // A null class list shows as zero rows.
        return clazzes == null ? 0 : clazzes.size();
    }


    /**
     * Matches by id using equals on the selected entry, so each entry in selectedClazzes needs a
     * non-null id. A null selected list means nothing is checked.
     */
    public final boolean isClazzSelected(Clazz clazz) {
        if (selectedClazzes == null) {
            return false;
        }
        for (Clazz selectedClazz : selectedClazzes) {
            if (selectedClazz.id.equals(clazz.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClazzHolder viewHolder = (ClazzHolder) holder;
        // The checkbox is set on every bind, so recycled rows never keep a previous row's state.
        final Clazz clazz = clazzes.get(position);
        viewHolder.nameView.setText(clazz.name);
        // The student-count text is the course_teacher_tag_student string with studentcount
        // appended.
        viewHolder.contentView
                .setText(context.getResources().getString(R.string.course_teacher_tag_student)
                        + clazz.studentcount);
        boolean selected = isClazzSelected(clazz);
        viewHolder.checkBox.setChecked(selected);
        // The position captured at bind time is what the listener receives; with no listener set,
        // clicks are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemClickListener != null) {
                    itemClickListener.onClazzClick(position, clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_select_clazz, null);
        return new ClazzHolder(view);
    }

    public void setItemClickListener(OnClazzClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSingleChoice(boolean isSingleChoose) {
        this.singleChoice = isSingleChoose;
    }

    public interface OnClazzClickListener {
        void onClazzClick(int position, Clazz clazz);
    }

    /**
     * Looks up the three row views once, at creation, so each bind only sets their values.
     */
    public class ClazzHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView contentView;
        public CheckBox checkBox;

        public ClazzHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelected);
            nameView = itemView.findViewById(R.id.tvName);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }
}
