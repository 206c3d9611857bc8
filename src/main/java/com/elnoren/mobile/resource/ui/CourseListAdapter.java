/*
 * Adapts a list of Resource entries for a RecyclerView using two row layouts. getItemViewType
 * marks a row as a folder when its catalogue id equals one fixed string, and any other row is
 * treated as a resource. onBindViewHolder picks the bind method from the holder's class, and that
 * method then checks the runtime type of the resource's contents: FolderInfo for folders, and
 * Clazz or Course for resource rows. A Clazz row shows its nested course's image, name and teacher
 * text with the tag hidden; a Course row shows its own and reveals the tag.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.ImageUrlUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Raw adapter type, so onBindViewHolder receives the base ViewHolder and casts it.
 */
public class CourseListAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * The list is held by reference, so callers that change it must call the RecyclerView notify
     * methods.
     */
    public List<Resource> resources;

    /**
     * Ordinals serve as the view-type ints: FOLDER is 0 and RESOURCE is 1.
     */
    public enum ViewType {FOLDER, RESOURCE}


    public CourseListAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }


    @Override
    public int getItemViewType(int position) {
        // Any catalogue id other than the folder id gives RESOURCE.
        return StringUtils3.isEqual(getItem(position).getCataid(), "100000017") ? ViewType.FOLDER.ordinal() : ViewType.RESOURCE.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must match getItemViewType's ordinals, or rows get inflated with the wrong layout.
        if (viewType == ViewType.FOLDER.ordinal()) {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_course_folder_item, parent, false);
            return new FolderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_course_item, parent, false);
            return new CourseViewHolder(view);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items move.
        return position;
    }

    public Resource getItem(int position) {
        return resources.get(position);
    }


    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        Resource resource = getItem(position);
        // The holder class follows the view type, so folder rows never reach bindCourseHolder.
        if (viewHolder instanceof FolderViewHolder) {
            FolderViewHolder holder = (FolderViewHolder) viewHolder;
            bindFolderHolder(holder, resource);
        } else {
            CourseViewHolder holder = (CourseViewHolder) viewHolder;
            bindCourseHolder(holder, resource);
        }
    }


    public final void bindCourseHolder(final CourseViewHolder holder, final Resource resource) {
        Object object = resource.getContents();
        if (object instanceof Clazz) {
            Clazz clazz = (Clazz) object;
            // Asks squareUrl for a 120-pixel square image of the nested course, with the default
            // image as placeholder; clazz.course must be non-null here.
            String path = ImageUrlUtils.squareUrl(clazz.course.imageurl, 120);
            ImageLoader2.loadImage(context, path, holder.logo, com.elnoren.mobile.R.drawable.ic_default_image);
            holder.title.setText(clazz.course.name);
            String teacherfactor = clazz.course.teacherfactor;
            if (!StringUtils3.isEmpty(teacherfactor)) {
                holder.content.setText(teacherfactor);
                holder.content.setVisibility(View.VISIBLE);
            } else {
                // Both branches set visibility because rows are recycled, and a row that once
                // showed text would otherwise keep it.
                holder.content.setVisibility(View.GONE);
            }
            // Clazz rows hide the tag but leave tagText as it was; Course rows set both to
            // visible.
            holder.tag.setVisibility(View.GONE);
        } else if (object instanceof Course) {
            Course course = (Course) object;
            String path = ImageUrlUtils.squareUrl(course.imageurl, 120);
            ImageLoader2.loadImage(context, path, holder.logo, com.elnoren.mobile.R.drawable.ic_default_image);
            holder.title.setText(course.name);
            String teacherfactor = course.teacherfactor;
            if (!StringUtils3.isEmpty(teacherfactor)) {
                holder.content.setText(teacherfactor);
                holder.content.setVisibility(View.VISIBLE);
            } else {
                holder.content.setVisibility(View.GONE);
            }
            holder.tag.setVisibility(View.VISIBLE);
            holder.tagText.setVisibility(View.VISIBLE);
        }
    }

    public final void bindFolderHolder(final FolderViewHolder holder, final Resource resource) {
        Object object = resource.getContents();
        // Contents that are not a FolderInfo leave the recycled row showing its old data.
        if (object instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) object;
            // This icon comes from the imported com.gartetor.R, while the layouts and ids come
            // from com.elnoren.mobile.R.
            holder.logo.setImageResource(R.drawable.ic_folder_private);
            holder.title.setText(folderInfo.getFolderName());
            holder.content.setVisibility(View.GONE);
        }
    }


    /**
     * Caches the views of item_course_item once per holder, so binding needs no repeated lookups.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public RoundedImageView logo;
        public TextView content;
        public View tag;
        public TextView tagText;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            logo = itemView.findViewById(com.elnoren.mobile.R.id.iv_logo);
            content = itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
            tag = itemView.findViewById(com.elnoren.mobile.R.id.tag);
            tagText = itemView.findViewById(com.elnoren.mobile.R.id.tv_tag);
        }
    }

    /**
     * Looks up views from item_course_folder_item, which shares the title, logo and content ids
     * with the course row.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public RoundedImageView logo;
        public TextView content;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            logo = itemView.findViewById(com.elnoren.mobile.R.id.iv_logo);
            content = itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
        }
    }
}
