/*
 * Lists a course's units as rows whose names can be edited in place or deleted, and reports both
 * actions to a UnitEditListener instead of changing the units itself. Each row's EditText starts
 * unfocusable; a tap makes it focusable, focuses it and opens the keyboard. A TextWatcher is
 * attached only while the field holds focus, so names set during binding are not reported. Losing
 * focus detaches the watcher, hides the clear button and closes the keyboard.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class UnitEditAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Read directly by getItemCount() and getUnitItem(), so it must not be null; each element's
     * unit supplies that row's name.
     */
    public List<UnitCourseItem> units;
    public UnitEditListener listener;

    public UnitEditAdapter(Context context,
                           List<UnitCourseItem> units) {
        this.context = context;
        this.units = units;
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    public UnitCourseItem getUnitItem(int position) {
        return units.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UnitCourseItem unitItem = getUnitItem(position);
        CourseUnit unit =unitItem.getUnit();

        // onCreateViewHolder() only ever builds UnitEditViewHolder, so this check passes for every
        // holder it creates.
        if (holder instanceof UnitEditViewHolder){
            bindUnitEditHolder((UnitEditViewHolder)holder, unit, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teach_course_edit_unit_item, parent, false);
        return  new UnitEditViewHolder(view);
    }

    public final void bindEditText(UnitEditViewHolder holder, CourseUnit unit) {
        holder.clearView.setVisibility(View.GONE);
        // Dropping focus first detaches the watcher of the row's previous unit.
        holder.titleEdit.clearFocus();
        // Set while no watcher is attached, so filling the row does not call onUnitNameChanged.
        holder.titleEdit.setText(unit.getUnitName());
        // A new watcher is made on each bind and captures this unit, so edits are reported against
        // the unit currently shown in the row.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onUnitNameChanged(s.toString(), unit);
                }
            }
        };
        // The clear button is visible only while the field is focused, so the empty text passes
        // through the watcher and reaches the listener as an empty name.
        holder.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                holder.titleEdit.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The field cannot take focus or raise the keyboard until the click handler below enables
        // it.
        holder.titleEdit.setFocusable(false);

        holder.titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                holder.titleEdit.setFocusable(true);
                holder.titleEdit.setFocusableInTouchMode(true);
                holder.titleEdit.requestFocus();
                // length() is the text's character count, so the cursor lands after the last
                // character of the current name.
                holder.titleEdit.setSelection(holder.titleEdit.length());
                KeyboardUtils.showSoftInput2(holder.titleEdit);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Ties the watcher to focus, so typing reports changes only while the user is
                // editing this row.
                if (hasFocus) {
                    holder.titleEdit.addTextChangedListener(textWatcher);
                    holder.clearView.setVisibility(View.VISIBLE);
                } else {
                    holder.titleEdit.removeTextChangedListener(textWatcher);
                    holder.clearView.setVisibility(View.GONE);
                    KeyboardUtils.hideSoftInput(holder.titleEdit);
                }
            }
        });
    }

    public void setListener(UnitEditListener listener) {
        this.listener = listener;
    }

    public final void bindUnitEditHolder(UnitEditViewHolder holder, CourseUnit unit, int position) {
        holder.sortView.setVisibility(View.GONE);
        // Delete shows only when there are two or more units, so with one unit the button is
        // hidden and the last unit cannot be removed from its row.
        if (getItemCount() > 1) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // Passes the unit rather than its position; removing it from units is left to the
        // listener.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onUnitDeleteClick(unit);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bindEditText(holder, unit);
    }


    public class UnitEditViewHolder extends RecyclerView.ViewHolder {
        public EditText titleEdit;
        public ImageView deleteView;
        public ImageView sortView;
        public ImageView clearView;

        public UnitEditViewHolder(View itemView) {
            super(itemView);
            titleEdit = itemView.findViewById(R.id.tv_label);
            deleteView = itemView.findViewById(R.id.iv_delete);
            sortView = itemView.findViewById(R.id.iv_sort);
            clearView = itemView.findViewById(R.id.iv_clear);
        }
    }


    /**
     * Both callbacks identify the row by its CourseUnit. onUnitNameChanged fires after every text
     * change made while the field is focused.
     */
    public interface UnitEditListener {
        void onUnitNameChanged(String name, CourseUnit unit);

        void onUnitDeleteClick(CourseUnit unit);
    }
}
