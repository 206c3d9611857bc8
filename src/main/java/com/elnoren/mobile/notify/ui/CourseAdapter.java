/*
 * Feeds a list of Course objects into an AdapterView, inflating item_my_course rows and caching
 * their subviews in a CourseHolder stored as the row's tag, so recycled rows skip the view
 * lookups. Each row shows the course name, the teacherfactor text, a square avatar URL built from
 * the course image with size 120, and a student count and tag taken from the course's class list.
 * The click listener is only stored here; nothing in this adapter calls it.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.R;

import app.util4.ImageUrlUtils;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

    /**
     * Backing list, kept by reference rather than copied; getCount treats a null list as zero
     * rows.
     */
    public List<Course> courses;
    public CourseClickListener listener;

    public CourseAdapter(List<Course> courses) {
        this.courses = courses;
    }

    @Override
    public Course getItem(int position) {
        return courses.get(position);
    }

    public void setItemListener(CourseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id moves with the row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        CourseHolder holder = null;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder attached as the tag; otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_course, null);
            holder = new CourseHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }
        Course course = getItem(position);
        // Each class overwrites the count and the tag visibility, so the last class in clazzList
        // decides what shows; e.g. classes with student counts 30 then 12 display 12.
        for (Clazz clazz : course.clazzList) {
            holder.countView.setText(clazz.studentcount + "");
            // State 1 shows the tag view; any other state hides it with GONE, so it takes no space
            // in the row.
            if (clazz.state == 1) {
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
        }
        holder.nameView.setText(course.name);
        holder.introView.setText(course.teacherfactor);
        String url = ImageUrlUtils.squareUrl(course.imageurl, 120);
        holder.avatarView.setImage(url);
        return convertView;
    }

    /**
     * Looks up the row's subviews once per inflated row; the ids come from com.elnoren.mobile.R
     * while the layout comes from the contacts R.
     */
    public static class CourseHolder {

        public View itemView;
        public GroupAvatar avatarView;
        public TextView nameView;
        public TextView introView;
        public CheckBox selectedBox;
        public TextView countView;
        public ImageView nextIcon;
        public TextView checkAreaView;
        public TextView tagView;

        public CourseHolder(View itemView) {
            this.itemView = itemView;
            nextIcon = itemView.findViewById(com.elnoren.mobile.R.id.icon_next);
            countView = itemView.findViewById(com.elnoren.mobile.R.id.tv_num_count);
            selectedBox = itemView.findViewById(com.elnoren.mobile.R.id.cb_selected);
            avatarView = itemView.findViewById(com.elnoren.mobile.R.id.ivIcon);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tvName);
            introView = itemView.findViewById(com.elnoren.mobile.R.id.tvIntroduction);
            checkAreaView = itemView.findViewById(com.elnoren.mobile.R.id.vCheckArea);
            tagView = itemView.findViewById(com.elnoren.mobile.R.id.tvTagSelf);
        }

    }

    /**
     * Callback for a tapped course, registered through setItemListener.
     */
    public interface CourseClickListener {

        void onCourseClicked(Course course);

    }

}
