/*
 * Shows a list of Clazz entries, one row each, with the class name, the name of its course and its
 * student count. getView inflates a row layout when no view is offered for reuse. It caches the
 * row's text views in a ClazzViewHolder stored as the view's tag. When a row is recycled, it reads
 * the holder back from the tag instead of looking the views up again.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.study.contacts.R;

import java.util.List;

/**
 * 我的课程adapter
 */
public class ClazzAdapter extends BaseAdapter {

    /**
     * Kept by reference from the constructor; a null list makes getCount report zero rows.
     */
    public List<Clazz> clazzes;

    public ClazzAdapter(List<Clazz> clazzes) {
        this.clazzes = clazzes;
    }

    @Override
    public Clazz getItem(int position) {
        return clazzes.get(position);
    }

    @Override
    public int getCount() {
        return clazzes == null ? 0 : clazzes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ClazzViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_newforcourse, null);
            viewHolder = new ClazzViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // In this adapter only the branch above creates row views, so a recycled view's tag is
            // a ClazzViewHolder.
            viewHolder = (ClazzViewHolder) convertView.getTag();
        }
        Clazz data = getItem(position);
        Course course=data.course;
        // 课程名
        viewHolder.nameText.setText(data.name);
        // 课程介绍
        viewHolder.introText.setText(course.name);
        // 课程成员数
        viewHolder.countText.setText(data.studentcount+"");

        return convertView;
    }

    /**
     * Holds the row's text views, looked up once by id, so each bind only sets text.
     */
    public static class ClazzViewHolder {
        public View rootView;
        /**
         * 课程成员数
         */
        public TextView countText;
        /**
         * 课程名
         */
        public TextView nameText;
        /**
         * 课程介绍
         */
        public TextView introText;

        public ClazzViewHolder(View rootView) {
            this.rootView = rootView;
            countText = (TextView) rootView.findViewById(R.id.tv_num_count);
            nameText = (TextView) rootView.findViewById(R.id.tvName);
            introText = (TextView) rootView.findViewById(R.id.tvIntroduction);
        }
    }
}
