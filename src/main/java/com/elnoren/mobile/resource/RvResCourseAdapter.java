package com.elnoren.mobile.resource;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.ImageUrlUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for course resources. Rows with cataid "100000017" use the folder layout
 * and every other row uses the resource layout. The row contents depend on showMode, fromSearch,
 * sortable and showRedCount, so set these before binding.
 */
public class RvResCourseAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public int sourceType;
    public List<Resource> resources;
    public Context context;
    public ItemListener itemListener;
    public int showMode;
    public CheckListener checkListener;
    public boolean showRedCount;
    public boolean fromSearch;
    public String searchKey;
    public boolean sortable;
    /** The fragment's mode (ResCourseFragment.MODE_MY_COURSES, MODE_SELECT_COURSE ...). */
    public int mode;
    public boolean myCourseMode;

    public RvResCourseAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        inflater = LayoutInflater.from(context);
    }

    public void setFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across inserts, removals or
        // reordering.
        return position;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMyCourseMode(boolean myCourseMode) {
        this.myCourseMode = myCourseMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public void setShowRedCount(boolean showRedCount) {
        this.showRedCount = showRedCount;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        Resource resource = getItem(position);
        // The view type depends only on cataid. onBindViewHolder then dispatches on the holder
        // class, so the two must stay consistent.
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            return ViewType.FOLDER.ordinal();
        }
        return ViewType.RESOURCE.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Resource resource = getItem(position);
        if (holder instanceof FolderViewHolder) {
            bindFolderViewHolder((FolderViewHolder) holder, resource);
        } else if (holder instanceof ResourceViewHolder) {
            bindResourceItem((ResourceViewHolder) holder, resource);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ViewType.FOLDER.ordinal()) {
            View view = inflater.inflate(R.layout.rv_item_course_folder, parent, false);
            return new FolderViewHolder(view);
        } else if (viewType == ViewType.RESOURCE.ordinal()) {
            View view = inflater.inflate(R.layout.rv_item_res_other_course, parent, false);
            return new ResourceViewHolder(view);
        }
        // Only FOLDER and RESOURCE are produced by getItemViewType. Any other view type would
        // return null here, and RecyclerView rejects a null holder.
        return null;
    }

    public Resource getItem(int position) {
        return resources.get(position);
    }

    public final void bindResourceItem(ResourceViewHolder holder, @NonNull Resource resource) {
        // Holders are recycled, so every optional view is reset first. Each bind path then turns
        // on only what it needs, and nothing from an earlier row is left showing.
        holder.titleView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
        holder.tagView.setVisibility(View.GONE);
        holder.folderView.setVisibility(View.GONE);
        holder.gaFolder.setVisibility(View.GONE);
        holder.courseIconLayout.setVisibility(View.GONE);
        if (resource.getTopsign() == 1){
            holder.topTagView.setVisibility(View.VISIBLE);
        }else {
            holder.topTagView.setVisibility(View.GONE);
        }
        if (sortable) {
            holder.sortIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }
        Object object = ResourceClassBridge.parseContentByCataid(resource);
        bindCheckBox(holder, resource);
        if (object instanceof Clazz) {
            Clazz clazz = (Clazz) object;
            bindClazzItem(holder, resource, clazz);
        } else if (object instanceof Course) {
            Course course = (Course) object;
            bindCourseItem(holder, resource, course);
        } else if (object instanceof ExcellentCourse) {
            ExcellentCourse course = (ExcellentCourse) object;
            bindExcellentCourseItem(holder, resource, course);
        }
        holder.arrowView.setVisibility(View.GONE);
        // The arrow shows only for FolderInfo content. On this resource path that happens when
        // ResourceClassBridge returns a FolderInfo for a non-folder cataid.
        if ((showMode == ShowMode.NORMAL.ordinal() || fromSearch)
                && object instanceof FolderInfo) {
            holder.arrowView.setVisibility(View.VISIBLE);
        }
        holder.redCountView.setVisibility(View.GONE);
        if (showRedCount) {
            // itemListener must be set whenever showRedCount is true, because it is called without
            // a null check.
            int count = itemListener.countUnread(resource);
            if (count > 0) {
                // The badge is capped at two digits: 150 unread shows "99". Zero or negative hides
                // the badge.
                if (count > 99) {
                    count = 99;
                }
                holder.redCountView.setText("" + count);
                holder.redCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void bindExcellentCourseItem(ResourceViewHolder holder, Resource resource, ExcellentCourse course) {
        holder.gaFolder.setVisibility(View.GONE);
        holder.courseIconLayout.setVisibility(View.VISIBLE);
        loadIcon(holder.gaIcon, course.getImageurl(), R.drawable.ic_default_image);
        holder.titleView.setText(course.getName());
        holder.titleView.setVisibility(View.VISIBLE);
        String teacherFactor = course.getTeacherfactor();
        holder.contentView.setText(teacherFactor);
        holder.contentView.setVisibility(View.VISIBLE);
    }

    public final void bindClazzItem(ResourceViewHolder holder, Resource resource, Clazz clazz) {
        holder.gaFolder.setVisibility(View.GONE);
        holder.courseIconLayout.setVisibility(View.VISIBLE);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(100, 100);
        Glide.with(context)
                .load(clazz.course.imageurl)
                .apply(options)
                .into(holder.gaIcon);
        String title = clazz.course.name;
        holder.titleView.setText(title);
        holder.titleView.setVisibility(View.VISIBLE);
        String teacherFactor = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(teacherFactor)) {
            holder.contentView.setText(teacherFactor);
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
        // Source type 26929 hides the tag for course rows. Every other source type shows it.
        if (sourceType == 26929) {
            holder.tagView.setVisibility(View.GONE);
        } else {
            holder.tagView.setVisibility(View.VISIBLE);
        }
        if (fromSearch) {
            Resource parent = resource.getParent();
            if (parent != null) {
                holder.folderView.setVisibility(View.VISIBLE);
                holder.folderView.setText(ResourceHelper.getFolderInfo(parent).getFolderName());
                // A parent folder with cfid -2 is shown in gray with no click handler. Other
                // parents are blue and open the folder through itemListener.
                if (parent.getCfid() == -2) {
                    holder.folderView.setTextColor(context.getResources().getColor(R.color.gray_999999));
                    holder.folderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // The listener is cleared because a recycled view may still carry one from an
                    // earlier row.
                    holder.folderView.setOnClickListener(null);
                } else {
                    holder.folderView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    holder.folderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.folderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (itemListener != null) {
                                itemListener.onFolderClick(parent);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else {
                holder.folderView.setVisibility(View.GONE);
            }
            SpannableString titleForegroundColorSpan = new SpannableString(title);
            SpannableString contentForegroundColorSpan = new SpannableString(teacherFactor);
            // Only one field is highlighted. A title match wins, and the teacher text is checked
            // only when the title has no match. Both checks use case-sensitive contains, while
            // highlightText matches case-insensitively.
            if (!StringUtils3.isEmpty(searchKey)) {
                if (title.contains(searchKey)) {
                    SpannableString spannableString = highlightText(title, searchKey, titleForegroundColorSpan);
                    holder.titleView.setText(spannableString);
                } else if (teacherFactor.contains(searchKey)) {
                    SpannableString spannableString = highlightText(teacherFactor, searchKey, contentForegroundColorSpan);
                    holder.contentView.setText(spannableString);
                }
            }
        }
    }

    /**
     * Colours every case-insensitive occurrence of matchText in spannableString. The caller must
     * pass a spannable built from the same text as allText, so the indices line up. A null allText
     * is treated as empty text.
     */
    public final SpannableString highlightText(String allText, String matchText, SpannableString spannableString) {
        if (allText == null) {
            allText = "";
        }
        if (StringUtils3.isEmpty(matchText)) {
            return spannableString;
        }
        List<Integer> indexList = new ArrayList<>();
        findMatchIndices(allText, matchText, 0, indexList);
        for (Integer index : indexList) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), index, index + matchText.replaceAll(" ", "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static List<Integer> findMatchIndices(String allText, String matchText, int fromIndex, List<Integer> curIndex) {
        // Spaces are removed from the key and both strings are uppercased, so "ma th" finds
        // "Math". The span length comes from the key without its spaces, the text that matched.
        matchText = matchText.replaceAll(" ", "").toUpperCase();
        String upperText = allText.toUpperCase();
        // Recursive search. Each hit restarts one character later, so overlapping matches count:
        // "aaa" with key "aa" gives indices 0 and 1. The recursion depth grows with the number of
        // hits.
        int index = upperText.indexOf(matchText, fromIndex);
        if (index >= 0) {
            curIndex.add(index);
        }
        if (index >= 0 && index != allText.length() - 1) {
            index++;
            findMatchIndices(upperText, matchText, index, curIndex);
        }
        return curIndex;
    }

    public final void bindCourseItem(ResourceViewHolder holder, Resource resource, Course course) {
        holder.gaFolder.setVisibility(View.GONE);
        holder.courseIconLayout.setVisibility(View.VISIBLE);
        loadIcon(holder.gaIcon, course.imageurl, R.drawable.ic_default_image);
        holder.titleView.setText(course.name);
        holder.titleView.setVisibility(View.VISIBLE);
        String teacherFactor = course.teacherfactor;
        // Blank teacher text hides the content view, but the text is still set so the view stays
        // in sync when it is recycled.
        if (StringUtils3.isBlank(teacherFactor)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
        }
        holder.contentView.setText(teacherFactor);
        if (sourceType == 26929) {
            holder.tagView.setVisibility(View.GONE);
        } else {
            holder.tagView.setVisibility(View.VISIBLE);
        }
        if (fromSearch) {
            Resource parent = resource.getParent();
            if (parent != null) {
                holder.folderView.setVisibility(View.VISIBLE);
                holder.folderView.setText(ResourceHelper.getFolderInfo(parent).getFolderName());
                if (parent.getCfid() == -2) {
                    holder.folderView.setTextColor(context.getResources().getColor(R.color.gray_999999));
                    holder.folderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.folderView.setOnClickListener(null);
                } else {
                    holder.folderView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    holder.folderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.folderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (itemListener != null) {
                                itemListener.onFolderClick(parent);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else {
                holder.folderView.setVisibility(View.GONE);
            }
            SpannableString titleForegroundColorSpan = new SpannableString(course.name);
            SpannableString contentForegroundColorSpan = new SpannableString(teacherFactor);
            if (!StringUtils3.isEmpty(searchKey)) {
                if (course.name.contains(searchKey)) {
                    SpannableString spannableString = highlightText(course.name, searchKey, titleForegroundColorSpan);
                    holder.titleView.setText(spannableString);
                } else if (teacherFactor.contains(searchKey)) {
                    SpannableString spannableString = highlightText(teacherFactor, searchKey, contentForegroundColorSpan);
                    holder.contentView.setText(spannableString);
                }
            }
        }
    }

    public final void bindFolderViewHolder(FolderViewHolder holder, @NonNull Resource resource) {
        holder.titleView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
        holder.folderView.setVisibility(View.GONE);
        holder.folderIcon.setVisibility(View.GONE);
        bindFolderCheckBox(holder, resource);
        Object object = ResourceClassBridge.parseContentByCataid(resource);
        // Folder rows take their own top-tag, sort and arrow state, because FolderViewHolder is
        // recycled separately from resource rows.
        if (resource.getTopsign() == 1){
            holder.topTagView.setVisibility(View.VISIBLE);
        }else {
            holder.topTagView.setVisibility(View.GONE);
        }
        if (sortable) {
            holder.sortIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }
        if (object instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) object;
            bindFolderDetails(holder, resource, folderInfo);
        }
        holder.arrowView.setVisibility(View.GONE);
        if ((showMode == ShowMode.NORMAL.ordinal() || fromSearch)
                && object instanceof FolderInfo) {
            holder.arrowView.setVisibility(View.VISIBLE);
        }
        if (showRedCount) {
            // The unread count is requested for folders but never displayed on folder rows.
            // itemListener must still be non-null when showRedCount is true.
            itemListener.countUnread(resource);
        }
    }

    public final void bindFolderDetails(FolderViewHolder holder, Resource resource, FolderInfo folderInfo) {
        holder.folderIcon.setVisibility(View.VISIBLE);
        holder.folderIcon.setImageResource(R.drawable.ic_course_folder);
        // The special folders cfid -1 and -2 hide the extra icon. All other folders show it.
        if (folderInfo.getCfid() == -1 || folderInfo.getCfid() == -2) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(folderInfo.getFolderName());
        holder.titleView.setVisibility(View.VISIBLE);
        // In MOVE mode checkListener must be set. Checked folders show dark text and the rest show
        // gray. Other modes leave the title colour as the recycled view had it.
        if (showMode == ShowMode.MOVE.ordinal()) {
            if (checkListener.isChecked(resource)) {
                holder.titleView.setTextColor(0xFF333333);
            } else {
                holder.titleView.setTextColor(0xFF999999);
            }
        }
        holder.folderView.setVisibility(View.GONE);
        holder.dividerView.setVisibility(View.VISIBLE);
        if (fromSearch) {
            SpannableString titleForegroundColorSpan = new SpannableString(folderInfo.getFolderName());
            if (!StringUtils3.isEmpty(searchKey)) {
                if (folderInfo.getFolderName().contains(searchKey)) {
                    SpannableString spannableString = highlightText(folderInfo.getFolderName(), searchKey, titleForegroundColorSpan);
                    holder.titleView.setText(spannableString);
                }
            }
        }
    }

    public final void loadIcon(RoundedImageView gaIcon, String imageUrl, int defImg) {
        gaIcon.setVisibility(View.VISIBLE);
        // Every branch falls back to ic_default_image. The defImg argument is used only in NORMAL
        // mode outside search.
        if (StringUtils3.isEmpty(imageUrl)) {
            if (showMode == ShowMode.NORMAL.ordinal()) {
                gaIcon.setImageResource(R.drawable.ic_default_image);
            } else {
                gaIcon.setImageResource(R.drawable.ic_default_image);
            }
        } else {
            if (showMode == ShowMode.NORMAL.ordinal() && !fromSearch) {
                // The URL is resized to 120 before loading, to request a small thumbnail instead
                // of the full image.
                String newImgUrl = ImageUrlUtils.squareUrl(imageUrl, 120);
                ImageLoader2.loadImage(context, newImgUrl, gaIcon, defImg, defImg);
            } else {
                String newImgUrl = ImageUrlUtils.squareUrl(imageUrl, 120);
                ImageLoader2.loadImage(context, newImgUrl, gaIcon, R.drawable.ic_default_image, R.drawable.ic_default_image);
            }
        }
    }

    public final void bindFolderCheckBox(FolderViewHolder holder, @NonNull final Resource resource) {
        if (showMode == ShowMode.EDIT.ordinal()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is detached before setChecked so that restoring a recycled box's state
            // does not fire onItemChecked for the new row.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkListener.isSelected(resource));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkListener.onItemChecked(isChecked, resource);
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    public final void bindCheckBox(ResourceViewHolder holder, @NonNull final Resource resource) {
        // Only EDIT mode shows checkboxes, and checkListener must be non-null there. Selection
        // state comes from isSelected, not from the view.
        if (showMode == ShowMode.EDIT.ordinal()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkListener.isSelected(resource));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkListener.onItemChecked(isChecked, resource);
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    public interface CheckListener {
        boolean isChecked(Resource resource);

        void onItemChecked(boolean checked, Resource resource);

        boolean isSelected(Resource resource);
    }

    public interface ItemListener {
        void onFolderClick(Resource folderResource);

        int countUnread(Resource resource);
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public View iconView;
        public TextView titleView;
        public TextView topTagView;
        public TextView contentView;
        public TextView folderView;
        public TextView arrowView;
        public ImageView sortIcon;
        public RoundedImageView folderIcon;
        public View dividerView;
        public View contentLayout;

        public FolderViewHolder(View convertView) {
            super(convertView);
            checkBox = convertView.findViewById(R.id.cb_selector);
            iconView = convertView.findViewById(R.id.icon);
            titleView = convertView.findViewById(R.id.tv_title);
            topTagView = convertView.findViewById(R.id.tv_top_tag);
            contentView = convertView.findViewById(R.id.tv_content);
            folderView = convertView.findViewById(R.id.tv_folder);
            arrowView = convertView.findViewById(R.id.tv_arrow);
            sortIcon = convertView.findViewById(R.id.iv_sort);
            folderIcon = convertView.findViewById(R.id.ga_folder);
            dividerView = convertView.findViewById(R.id.divider);
            contentLayout = convertView.findViewById(R.id.rl_content);
        }
    }

    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public View iconView;
        public RoundedImageView gaIcon;
        public TextView redCountView;
        public TextView titleView;
        public TextView tagView;
        public TextView topTagView;
        public TextView contentView;
        public TextView folderView;
        public TextView arrowView;
        public ImageView sortIcon;
        public RoundedImageView gaFolder;
        public View courseIconLayout;
        public View dividerView;
        public View contentLayout;

        public ResourceViewHolder(View convertView) {
            super(convertView);
            checkBox = convertView.findViewById(R.id.cb_selector);
            iconView = convertView.findViewById(R.id.icon);
            gaIcon = convertView.findViewById(R.id.ga_icon);
            redCountView = convertView.findViewById(R.id.tv_red_count);
            titleView = convertView.findViewById(R.id.tv_title);
            tagView = convertView.findViewById(R.id.tv_tag);
            topTagView = convertView.findViewById(R.id.tv_top_tag);
            contentView = convertView.findViewById(R.id.tv_content);
            folderView = convertView.findViewById(R.id.tv_folder);
            arrowView = convertView.findViewById(R.id.tv_arrow);
            sortIcon = convertView.findViewById(R.id.iv_sort);
            gaFolder = convertView.findViewById(R.id.ga_folder);
            courseIconLayout = convertView.findViewById(R.id.rl_icon_course);
            dividerView = convertView.findViewById(R.id.divider);
            contentLayout = convertView.findViewById(R.id.rl_content);
        }
    }

    public enum ViewType {
        FOLDER,
        RESOURCE
    }

    public enum ShowMode {
        NORMAL,
        EDIT,
        MOVE,
        OTHER,
    }
}
