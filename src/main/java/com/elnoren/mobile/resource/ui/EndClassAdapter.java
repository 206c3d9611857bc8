/*
 * RecyclerView adapter for resources that ResourceClassBridge converts into either a Course or a
 * Clazz, one row per resource with the item_end_course layout. setResources copies the given list
 * and redraws, and onBindViewHolder converts the item at that position and picks the binder by the
 * converted type. Both binders show the icon, the course name and the teacherfactor text. Course
 * rows show the tag view and Clazz rows hide it, which is how the two kinds look different in the
 * list. A resource that converts to neither type leaves the row as it was.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.android.material.imageview.ShapeableImageView;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class EndClassAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own copy, replaced as a whole by setResources; positions index straight into
     * it.
     */
    private List<Resource> resources = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public EndClassAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    public void setResources(List<Resource> resources) {
        this.resources.clear();
        this.resources.addAll(resources);
        notifyDataSetChanged();
    }

    /**
     * An empty URL shows the fallback drawable at once; otherwise a 120-pixel square version of
     * the URL is loaded, with the same drawable as placeholder and error image.
     */
    private void loadIcon(ShapeableImageView gaIcon, String imageUrl, int resId) {
        gaIcon.setVisibility(View.VISIBLE);

        if (StringUtils3.isEmpty(imageUrl)) {
            gaIcon.setImageResource(resId);
            return;
        }
        imageUrl = ImageUrlUtils.squareUrl(imageUrl, 120);
        ImageLoader2.loadImage(context, imageUrl, gaIcon, resId, resId);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Resource resource = getItem(position);
        // Course is tested before Clazz; any other result, including null, returns without
        // binding.
        Object object = ResourceClassBridge.resourceToClazz(resource);
        if (object instanceof Course) {
            Course course = (Course) object;
            bindCourse((EndClassViewHolder) holder, resource, course);
            return;
        }

        if (object instanceof Clazz) {
            Clazz clazz = (Clazz) object;
            bindClazz((EndClassViewHolder) holder, resource, clazz);
            return;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_end_course, parent, false);
        return new EndClassViewHolder(convertView);
    }

    public Resource getItem(int position) {
        return resources.get(position);
    }

    /**
     * The course fields are read through clazz.course. The tag is hidden, and contentView is
     * written only when teacherfactor is not blank.
     */
    private void bindClazz(EndClassViewHolder holder, Resource record, Clazz clazz) {
        holder.tagView.setVisibility(View.GONE);

        // 加载图标
        loadIcon(holder.gaIcon, clazz.course.imageurl, com.gartetor.R.drawable.ic_elnoren_default);

        // 标题
        String name = clazz.course.name;
        holder.titleView.setText(name);
        holder.titleView.setVisibility(View.VISIBLE);

        // teacherfactor
        String teacherfactor = clazz.course.teacherfactor;
        // Blank covers null, empty and whitespace-only text; in those cases contentView keeps its
        // current text and visibility.
        if (!StringUtils3.isBlank(teacherfactor)) {
            holder.contentView.setText(teacherfactor);
            holder.contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The course fields are read directly. teacherfactor is shown even when empty, and the tag is
     * made visible for course rows only.
     */
    private void bindCourse(EndClassViewHolder holder, Resource record, Course course) {

        loadIcon(holder.gaIcon, course.imageurl, com.gartetor.R.drawable.ic_elnoren_default);

        holder.titleView.setText(course.name);
        holder.titleView.setVisibility(View.VISIBLE);

        String teacherfactor = course.teacherfactor;
        holder.contentView.setText(teacherfactor);
        holder.contentView.setVisibility(View.VISIBLE);

        holder.tagView.setVisibility(View.VISIBLE);
    }

    public static class EndClassViewHolder extends RecyclerView.ViewHolder {
        public View itemContainer;
        public View icon;
        public ShapeableImageView gaIcon;
        public TextView titleView;
        public TextView contentView;
        public TextView tagView;

        /**
         * Looks up each view in the row once, so binding does not repeat findViewById calls.
         */
        public EndClassViewHolder(View view) {
            super(view);

            itemContainer = view.findViewById(R.id.itemContainer);
            icon = view.findViewById(R.id.icon);
            gaIcon = view.findViewById(R.id.ga_icon);
            titleView = view.findViewById(R.id.tv_title);
            contentView = view.findViewById(R.id.tv_content);
            tagView = view.findViewById(R.id.tv_tag);
        }
    }
}
