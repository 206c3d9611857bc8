/*
 * Shows a list of courses as rows with a cover image, name, teacher text and a checkbox, and lets
 * at most one row be checked. onCreateViewHolder inflates each row into a CourseItemHolder, and
 * onBindViewHolder hands that holder to bindItem. bindItem wires the checkbox to the shared
 * checkedItems map, which is keyed by adapter position. Callers read the choice back with
 * getSelectedCourse.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.ImageUrlUtils;

import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter {

    public List<Course> courses;
    public Context context;
    /**
     * Keys are adapter positions, not course identities. If the courses list is reordered or
     * shrunk, a stored flag points at whatever course now sits at that index. Absent keys read as
     * false.
     */
    public SparseBooleanArray checkedItems = new SparseBooleanArray();

    /**
     * Scans positions in order and returns the first checked course, or null when nothing is
     * checked or the list is empty. For example, checkedItems {2: true} yields courses.get(2),
     * while the {2: false} left after unchecking yields null.
     */
    public Course getSelectedCourse() {
        Course course = null;
        for (int i = 0; i < courses.size(); i++) {
            if (checkedItems.get(i)) {
                course = courses.get(i);
                break;
            }
        }
        return course;
    }

    /**
     * The list is kept as given, so getItemCount and binding read the caller's list directly
     * rather than a snapshot.
     */
    public CourseListAdapter(Context context, List<Course> courseList) {
        this.courses = courseList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Course course = courses.get(position);
        if (holder instanceof CourseItemHolder) {
            bindItem((CourseItemHolder) holder, course, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_course_list_item, parent, false);
        return new CourseItemHolder(itemView);
    }

    public final void bindItem(final CourseItemHolder holder, Course course, int position) {

        // Builds a square cover URL at size 120 and loads it into the icon, passing the default
        // image for both drawable arguments.
        String coverUrl = ImageUrlUtils.squareUrl(course.imageurl, 120);
        ImageLoader2.loadImage(context, coverUrl, holder.icon, R.drawable.ic_default_image, R.drawable.ic_default_image);

        holder.title.setText(course.name);
        holder.title.setVisibility(View.VISIBLE);

        String teacherName = course.teacherfactor;
        holder.content.setText(teacherName);
        holder.content.setVisibility(View.VISIBLE);
        holder.tag.setVisibility(View.VISIBLE);

        // The listener is removed before setChecked so that restoring a recycled row's state does
        // not fire the listener from its previous binding. That listener would otherwise clear
        // checkedItems and rebind the list.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (checkedItems.get(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnCheckedChangeListener(null);
        // The listener keeps the position captured at bind time. Checking row 3 leaves {3: true}
        // and unchecking it leaves {3: false}. notifyDataSetChanged then rebinds every visible
        // row, so the other rows show unchecked.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Single selection: only the toggled item keeps a state
                checkedItems.clear();
                checkedItems.put(position, isChecked);
                CourseListAdapter.this.notifyDataSetChanged();

            }
        });
    }

    public class CourseItemHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public RoundedImageView icon;
        public TextView title;
        public TextView tag;
        public TextView topTag;
        public TextView content;

        public CourseItemHolder(View convertView) {
            super(convertView);
            checkBox = convertView.findViewById(R.id.cb_selector);
            icon = convertView.findViewById(R.id.ga_icon);
            title = convertView.findViewById(R.id.tv_title);
            tag = convertView.findViewById(R.id.tv_tag);
            topTag = convertView.findViewById(R.id.tv_top_tag);
            content = convertView.findViewById(R.id.tv_content);
        }
    }
}
