/*
 * Shows Clazz entries as course rows. Each row has the course name as its title, the class name as
 * its introduction, the student count, a self tag when state is 1, and a square course image.
 * getView inflates a row only when none is offered for reuse and keeps a CourseViewHolder as the
 * view's tag. On each call it sets text, tag visibility and image again, so a recycled row shows
 * the current entry.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.R;

import app.util4.ImageUrlUtils;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

    /**
     * Kept by reference; getCount treats null as an empty list.
     */
    public List<Clazz> courses;

    public CourseAdapter(List<Clazz> courses) {
        this.courses = courses;
    }

    @Override
    public Clazz getItem(int position) {
        return courses.get(position);
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        CourseViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_newcourse, null);
            viewHolder = new CourseViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseViewHolder) convertView.getTag();
        }
        Clazz data = getItem(position);

        Course course=data.course;
        // The roles are the reverse of ClazzAdapter: here the course name is the title and the
        // class name the introduction.
        viewHolder.nameText.setText(course.name);
        viewHolder.introText.setText(data.name);
        // A count of 0 or less clears the text.
        if (data.studentcount > 0) {
            viewHolder.countText.setText(data.studentcount + "");
        } else {
            viewHolder.countText.setText("");
        }
        // State 1 shows the self tag and any other state hides it. Setting it both ways clears a
        // tag left on a recycled row.
        if (data.state == 1) {
            viewHolder.tagSelfText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagSelfText.setVisibility(View.GONE);
        }

        // Asks ImageUrlUtils for a square form of the course's image URL with size 120, then hands
        // it to the avatar view.
        String imageUrl = ImageUrlUtils.squareUrl(course.imageurl, 120);
        viewHolder.avatar.setImage(imageUrl);

        return convertView;
    }

    /**
     * Caches the row's views, each looked up by id once in the constructor.
     */
    public static class CourseViewHolder {
        public View rootView;
        /**
         * 课程成员数目
         */
        public TextView countText;
        /**
         * 头像
         */
        public GroupAvatar avatar;

        public CheckBox checkBox;
        public TextView checkArea;

        public TextView nameText;
        public TextView introText;

        public TextView tagSelfText;

        public CourseViewHolder(View rootView) {
            this.rootView = rootView;
            countText = (TextView) rootView.findViewById(R.id.tv_num_count);
            checkBox = (CheckBox) rootView.findViewById(R.id.cb_selected);
            avatar = (GroupAvatar) rootView.findViewById(R.id.ivIcon);
            nameText = (TextView) rootView.findViewById(R.id.tvName);
            introText = (TextView) rootView.findViewById(R.id.tvIntroduction);
            checkArea = (TextView) rootView.findViewById(R.id.vCheckArea);
            tagSelfText = (TextView) rootView.findViewById(R.id.tvTagSelf);
        }
    }
}
