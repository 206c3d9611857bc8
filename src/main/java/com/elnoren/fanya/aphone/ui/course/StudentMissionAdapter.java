/*
 * Lists student missions in a BaseAdapter, one row each with a name, an optional content line, a
 * picture and a start time. getView reuses a recycled row when one is passed in and keeps the
 * row's view holder in its tag. It then fills the row from the StudentMission at that position.
 * Item ids are just the positions.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class StudentMissionAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied. getCount and getView read it directly, so changes appear once
     * the adapter is notified.
     */
    public List<StudentMission> missions;

    public Context context;

    public StudentMissionAdapter(List<StudentMission> missions, Context context) {
        this.missions = missions;
        this.context = context;
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public Object getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with a mission when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentMissionViewHolder viewHolder = null;
        // A new row is inflated only when no recycled one is passed in. Its holder is stored as
        // the tag, so later calls skip the view lookups.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.student_mission_item, null);
            viewHolder = new StudentMissionViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Any recycled row must have been created by this method, because its tag is cast to
            // StudentMissionViewHolder.
            viewHolder = (StudentMissionViewHolder)convertView.getTag();
        }

        StudentMission studentMission = missions.get(position);
        String nameOne = studentMission.getNameOne();
        String nameTwo = studentMission.getNameTwo();
        viewHolder.nameView.setText(nameOne);
        viewHolder.contentView.setText(nameTwo);
        // Visibility is set on every bind so a recycled row that was hidden shows its content
        // again when nameTwo is not blank.
        if (StringUtils3.isBlank(nameTwo)) {
            viewHolder.contentView.setVisibility(View.GONE);
        } else {
            viewHolder.contentView.setVisibility(View.VISIBLE);
        }
        // The picture is loaded on every bind, so a recycled row shows this mission's image.
        ImageLoader2.loadImage(context, studentMission.getPicUrl(), viewHolder.picView);
        // The start time is formatted with DateUtils.getDateTime before it is displayed.
        String startTime = DateUtils.getDateTime(studentMission.getStartTime());
        viewHolder.timeView.setText(startTime);
        return convertView;
    }

    public static class StudentMissionViewHolder {

        public TextView nameView;
        public TextView contentView;
        public ImageView picView;
        public TextView timeView;

        /**
         * Looks up the four row views once for each inflated row.
         */
        public StudentMissionViewHolder(View v) {
            contentView = (TextView) v.findViewById(R.id.tv_mission_content);
            nameView = (TextView) v.findViewById(R.id.tv_mission_name);
            picView = (ImageView) v.findViewById(R.id.iv_mission);
            timeView = (TextView) v.findViewById(R.id.mission_time);
        }
    }
}
