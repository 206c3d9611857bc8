/*
 * Fills a list of forwarding targets, each row showing a picture, a name and a teacher line for a
 * course or a class. getView inflates or reuses a row through CourseViewHolder and hides all three
 * text views. It then has ResourceClassBridge turn the Resource into its content object and calls
 * bindCourse or bindClazz. Each of those turns back on only the views it fills. loadGroupAvatar is
 * a separate helper for GroupAvatar views and is not called from getView.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import app.util4.ImageUrlUtils;

import java.util.List;

public class ForwardCourseAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Holds the caller's list itself, so changes made to it show after notifyDataSetChanged.
     */
    public List<Resource> courses;

    public ForwardCourseAdapter(Context context, List<Resource> courses) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.courses = courses;
    }

    /**
     * 加载组图标
     *
     * @param ga
     */
    public final void loadGroupAvatar(GroupAvatar ga, String url, int resDefaultImage) {
        // An empty url shows the default resource directly; otherwise the url goes through
        // ImageUrlUtils.squareUrl with 120, and the default resource is passed as the fallback
        // image.
        ga.setVisibility(View.VISIBLE);
        ga.setShape(1);
        if (StringUtils3.isEmpty(url)) {
            ga.setImageResource(resDefaultImage);
        } else {
            ga.setImageUrl(ImageUrlUtils.squareUrl(url, 120), resDefaultImage);
        }
        ga.setShape(1);
    }

    /**
     * Class rows show the name and image of the class's course, and the teacher line only when it
     * is non-blank. The tag stays hidden, which tells a class row apart from a course row.
     */
    public final void bindClazz(CourseViewHolder holder, Clazz c) {
        ImageLoader2.loadImage(context, c.course.imageurl, holder.avatarView, R.drawable.ic_elnoren_default);

        String name = c.course.name;
        holder.titleView.setText(name);
        holder.titleView.setVisibility(View.VISIBLE);

        String teacher = c.course.teacherfactor;
        if (!StringUtils3.isBlank(teacher)) {
            holder.contentView.setText(teacher);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        holder.tagView.setVisibility(View.GONE);
    }

    /**
     * Course rows show title, teacher line and tag every time, even when teacherfactor is empty.
     */
    public final void bindCourse(CourseViewHolder holder, Course course) {
        ImageLoader2.loadImage(context, course.imageurl, holder.avatarView, R.drawable.ic_elnoren_default);

        holder.titleView.setText(course.name);
        holder.titleView.setVisibility(View.VISIBLE);

        java.lang.String teacher = course.teacherfactor;
        holder.contentView.setText(teacher);
        holder.contentView.setVisibility(View.VISIBLE);

        holder.tagView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_forward_course, null);
            holder = new CourseViewHolder();
            holder.avatarView = (CircleImageView) convertView.findViewById(com.elnoren.mobile.R.id.ga_icon);
            holder.titleView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_title);
            holder.tagView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_tag);
            holder.contentView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }

        // Rows are recycled, so these resets keep a class row from keeping the teacher line or tag
        // of a course row shown earlier in the same view.
        holder.titleView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
        holder.tagView.setVisibility(View.GONE);

        Resource resource = (Resource) getItem(position);
        Object data = ResourceClassBridge.parseContentByCataid(resource);

        // Anything the bridge returns that is not a Course is cast to Clazz.
        if (data instanceof Course) {
            bindCourse(holder, (Course) data);
        } else {
            bindClazz(holder, (Clazz) data);
        }

        return convertView;
    }

    public static class CourseViewHolder {
        public CircleImageView avatarView;
        public TextView titleView;
        public TextView tagView;
        public TextView contentView;
    }

}
