/*
 * Shows a flat list that mixes stage headers and education entries, drawing each `EducationStage`
 * as a header row and each `Education` as a selectable entry. `getItemViewType` picks type 1 for
 * `EducationStage` objects and type 0 for everything else. `onCreateViewHolder` inflates the
 * layout that matches that type. `onBindViewHolder` then casts the item at the position to match
 * the holder it received. The entry holder colours its text and sets its selected state from
 * `Education.isSelected()`.
 */
package com.elnoren.mobile.study.home.education.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.bean.EducationStage;

import java.util.List;

public class EducationStageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Stored as passed, not copied, so the adapter reads whatever the caller has put in this list
     * at the time of each query.
     */
    public List<Object> educationItems;

    public EducationStageAdapter(Context context, List<Object> educationstages) {
        this.context = context;
        this.educationItems = educationstages;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows instead of failing.
        return educationItems == null ? 0 : educationItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any object that is not an `EducationStage`, including an `Education`, falls into type 0.
        Object data = educationItems.get(position);
        // 1: stage header, 0: education entry
        return data instanceof EducationStage ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, which `onCreateViewHolder` ties to the view type. The
        // cast therefore matches the item as long as the list has not changed between the type
        // query and the bind.
        if (holder instanceof StageViewHolder) {
            EducationStage educationStage = (EducationStage) educationItems.get(position);
            ((StageViewHolder) holder).bind(educationStage);
        } else if (holder instanceof EducationViewHolder) {
            Education education = (Education) educationItems.get(position);
            ((EducationViewHolder) holder).bind(education);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 1 gets the stage header layout; every other value falls back to the entry
        // layout.
        if (viewType == 1) {
            return new StageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_page_education_stage, parent, false));
        }
        return new EducationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_page_education, parent, false));

    }

    public static class StageViewHolder extends RecyclerView.ViewHolder {
        public TextView stageNameView;

        public StageViewHolder(View itemView) {
            super(itemView);
            this.stageNameView = itemView.findViewById(R.id.tv_education_stage);
        }

        public void bind(EducationStage item) {
            stageNameView.setText(item.getCateName());
        }
    }

    public static class EducationViewHolder extends RecyclerView.ViewHolder {
        public TextView educationNameView;

        public EducationViewHolder(View itemView) {
            super(itemView);
            this.educationNameView = itemView.findViewById(R.id.tv_education);
        }

        public void bind(Education item) {
            // Selected entries get white text and others grey. `setSelected` also puts the view in
            // the selected state, so state-aware drawables in the layout can follow the same flag.
            educationNameView.setTextColor(Color.parseColor(item.isSelected() ? "#FFFFFF" : "#666666"));
            educationNameView.setSelected(item.isSelected());
            educationNameView.setText(item.getEducationName());
        }
    }
}
