/*
 * Feeds a RecyclerView with a mixed list of Resource rows, drawing each one either as a folder row
 * or as a course or class card. The view type comes from the resource's catalog id, and the
 * content parsed by ResourceClassBridge then picks which bind path fills the card. Course cards
 * nest a second adapter, CourseClazzAdapter, that lists the course's classes: at first three of
 * them plus a footer that expands or folds the rest. The per-row expanded flag lives in the outer
 * expandedStates map, which both adapters read and the footer writes. When searchKeyword is set,
 * matching names or teacher text are recolored through highlightText and findAllIndexes, and long
 * presses and class taps go to an optional OnItemActionListener.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.google.android.material.imageview.ShapeableImageView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class RvResCourseAdapterNew extends RecyclerView.Adapter {
    /**
     * Backing list held by reference, not copied. getItemCount and getResource read it on every
     * call, so a caller that changes it must notify the adapter itself.
     */
    public List<Resource> courseList;
    public Context context;
    public OnItemActionListener itemListener;
    public LayoutInflater inflater;
    /**
     * Set by setSearchContent, which does not rebind any row. When not blank, the bind methods
     * color it inside names or teacher text.
     */
    public String searchKeyword;
    /**
     * Expanded flag of a course's class list, keyed by outer row position, and missing keys read
     * as false (collapsed). Keys are positions, not resources, so a flag stays with whatever
     * resource later occupies that row.
     */
    public SparseBooleanArray expandedStates = new SparseBooleanArray();

    public RvResCourseAdapterNew(Context context, List<Resource> courseList) {
        this.context = context;
        this.courseList = courseList;
        inflater = LayoutInflater.from(context);

    }

    public void setItemListener(OnItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSearchContent(String searchContent) {
        this.searchKeyword = searchContent;
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes whenever rows shift.
        return position;
    }

    public enum ViewType {
        FOLDER, RESOURCE
    }

    @Override
    public int getItemViewType(int position) {
        String cataId = getResource(position).getCataid();
        // Resources of this catalog id are shown as folders
        if (StringUtils3.isEqual(cataId, "100000017")) {
            return ViewType.FOLDER.ordinal();
        }
        return ViewType.RESOURCE.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Resource resource = getResource(position);
        // The holder type follows getItemViewType, so folder rows go to bindFolderHolder and every
        // other row to bindResourceItem.
        if (holder instanceof FolderViewHolder) {
            bindFolderHolder((FolderViewHolder) holder, resource);
        } else if (holder instanceof ResourceViewHolder) {
            bindResourceItem((ResourceViewHolder) holder, resource, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only yields these two ordinals. Layouts are inflated without attaching
        // to parent, since RecyclerView attaches them itself.
        if (viewType == ViewType.FOLDER.ordinal()) {
            View itemView = inflater.inflate(R.layout.rv_item_course_folder_new, parent, false);
            return new FolderViewHolder(itemView);
        } else if (viewType == ViewType.RESOURCE.ordinal()) {
            View itemView = inflater.inflate(R.layout.rv_item_course_new, parent, false);
            return new ResourceViewHolder(itemView);
        }
        return null;
    }

    public Resource getResource(int position) {
        return courseList.get(position);
    }

    public final void bindFolderHolder(FolderViewHolder holder, Resource resource) {
        // The name starts hidden so a recycled holder shows no stale text, and it is shown again
        // only when the content parses to FolderInfo.
        holder.nameText.setVisibility(View.GONE);
        Object object = ResourceClassBridge.parseContentByCataid(resource);
        if (object instanceof FolderInfo) {
            FolderInfo folder = (FolderInfo) object;
            bindFolderItem(holder, resource, folder);
        }

    }

    public final void bindResourceItem(ResourceViewHolder holder, Resource resource, int position) {
        // Every view is reset to its default first because holders are recycled; the Clazz and
        // Course paths then switch on only what they need. If the content is neither, the card
        // keeps just these defaults plus the top tag.
        holder.nameText.setVisibility(View.GONE);
        holder.subtitleText.setVisibility(View.GONE);
        holder.topTag.setVisibility(View.GONE);
        holder.clazzLayout.setVisibility(View.GONE);
        holder.getSchoolsText().setVisibility(View.GONE);
        holder.nameText.setTextColor(context.getResources().getColor(R.color.color_34455e));
        holder.subtitleText.setTextColor(context.getResources().getColor(R.color.color_a6abb3));
        holder.endCourseTag.setVisibility(View.GONE);
        holder.logoView.setAlpha(1.0f);
        // Only a topsign of exactly 1 shows topTag.
        if (resource.getTopsign() == 1) {
            holder.topTag.setVisibility(View.VISIBLE);
        } else {
            holder.topTag.setVisibility(View.GONE);
        }
        Object content = ResourceClassBridge.parseContentByCataid(resource);
        if (content instanceof Clazz) {
            Clazz clazz = (Clazz) content;
            bindClazzItem(holder, resource, clazz, position);
        } else if (content instanceof Course) {
            Course course = (Course) content;
            bindCourseItem(holder, resource, course, position);
        }
    }

    /**
     * Fills a card for a single class from its parent course's data. Unlike bindCourseItem, the
     * nested class list stays hidden.
     */
    public final void bindClazzItem(ResourceViewHolder holder, Resource resource, Clazz clazz, int position) {
        holder.teachTag.setVisibility(View.GONE);
        holder.clazzLayout.setVisibility(View.GONE);
        String name = clazz.course.name;
        holder.nameText.setText(name);
        holder.nameText.setVisibility(View.VISIBLE);
        if (CommonUtils2.isNotBlank(clazz.course.schools)) {
            holder.getSchoolsText().setText(clazz.course.schools);
            holder.getSchoolsText().setVisibility(View.VISIBLE);
        } else {
            holder.getSchoolsText().setVisibility(View.GONE);
        }
        String tearcherName = clazz.course.teacherfactor;
        if (!StringUtils3.isEmpty(tearcherName)) {
            holder.subtitleText.setText(tearcherName);
            holder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleText.setVisibility(View.GONE);
        }
        String logoUrl = clazz.course.imageurl;
        logoUrl = ImageUrlUtils.squareUrl(logoUrl, 120);
        ImageLoader2.loadImage(context, logoUrl, holder.logoView, R.drawable.ic_default_image, R.drawable.ic_default_image);
        holder.shadowView.setBackgroundResource(R.drawable.bg_course_folder_shadow);
        // The listener captures the position given at bind time, so a long press reports that row
        // until the next rebind.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(position);
                }
                return true;
            }
        });
        // Name matches win: when both name and teacher contain the keyword, only the name is
        // colored. The contains check is case-sensitive and keeps spaces, while highlightText
        // ignores case and spaces, so a keyword differing from the name only in case colors
        // nothing.
        if (!StringUtils3.isBlank(searchKeyword)) {
            if (!StringUtils3.isEmpty(name) && name.contains(searchKeyword)) {
                SpannableString spannableString = highlightText(name, searchKeyword);
                holder.nameText.setText(spannableString);
            } else if (!StringUtils3.isEmpty(tearcherName) && tearcherName.contains(searchKeyword)) {
                SpannableString spannableString = highlightText(tearcherName, searchKeyword);
                holder.subtitleText.setText(spannableString);
            } else {
                holder.nameText.setText(name);
                holder.subtitleText.setText(tearcherName);
            }
        }

        // A class counts as ended when either its own state or its course's coursestate equals 1.
        // It then gets grey text, the ended label and the logo at half opacity, and the else
        // branch restores the defaults.
        if (clazz.state == 1 || clazz.course.coursestate == 1) {
            holder.endCourseTag.setVisibility(View.VISIBLE);
            holder.endCourseTag.setText(context.getResources().getString(R.string.already_end_of_course));
            holder.nameText.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_999999));
            holder.subtitleText.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.logoView.setAlpha(0.5f);
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_34455e));
            holder.subtitleText.setTextColor(context.getResources().getColor(R.color.color_a6abb3));
            holder.endCourseTag.setVisibility(View.GONE);
            holder.logoView.setAlpha(1.0f);
        }
    }

    /**
     * Fills a course card together with its nested class list; teachTag is always shown on this
     * path.
     */
    public final void bindCourseItem(ResourceViewHolder holder, Resource resource, Course course, int position) {
        holder.nameText.setText(course.name);
        holder.nameText.setVisibility(View.VISIBLE);
        if (CommonUtils2.isNotBlank(course.schools)) {
            holder.getSchoolsText().setText(course.schools);
            holder.getSchoolsText().setVisibility(View.VISIBLE);
        } else {
            holder.getSchoolsText().setVisibility(View.GONE);
        }
        String tearcherName = course.teacherfactor;
        if (StringUtils3.isEmpty(tearcherName)) {
            holder.subtitleText.setVisibility(View.GONE);
        } else {
            holder.subtitleText.setVisibility(View.VISIBLE);
        }
        holder.shadowView.setBackgroundResource(R.drawable.bg_course_folder_shadow);
        holder.subtitleText.setText(tearcherName);
        // The class section is hidden when CommonUtils2.anyCollectionEmpty is true for clazzList,
        // but bindClazzList below still builds the nested adapter either way.
        if (CommonUtils2.anyCollectionEmpty(course.clazzList)) {
            holder.clazzLayout.setVisibility(View.GONE);
        } else {
            holder.clazzLayout.setVisibility(View.VISIBLE);
        }
        holder.teachTag.setVisibility(View.VISIBLE);
        String logoUrl = course.imageurl;
        logoUrl = ImageUrlUtils.squareUrl(logoUrl, 120);
        ImageLoader2.loadImage(context, logoUrl, holder.logoView, R.drawable.ic_default_image, R.drawable.ic_default_image);
        bindClazzList(holder, resource, course, position);
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(position);
                }
                return true;
            }
        });
        // Same precedence as bindClazzItem: the name is colored first, and the teacher text only
        // when the name has no exact-case match.
        if (!StringUtils3.isBlank(searchKeyword)) {
            if (!StringUtils3.isEmpty(course.name) && course.name.contains(searchKeyword)) {
                SpannableString spannableString = highlightText(course.name, searchKeyword);
                holder.nameText.setText(spannableString);
            } else if (!StringUtils3.isEmpty(tearcherName) && tearcherName.contains(searchKeyword)) {
                SpannableString spannableString = highlightText(tearcherName, searchKeyword);
                holder.subtitleText.setText(spannableString);
            } else {
                holder.nameText.setText(course.name);
                holder.subtitleText.setText(tearcherName);
            }
        }

        // Unlike a class card, only the course's own coursestate marks it as ended.
        if (course.coursestate == 1) {
            holder.endCourseTag.setVisibility(View.VISIBLE);
            holder.endCourseTag.setText(context.getResources().getString(R.string.already_end_of_course));
            holder.nameText.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_999999));
            holder.subtitleText.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.logoView.setAlpha(0.5f);
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_34455e));
            holder.subtitleText.setTextColor(context.getResources().getColor(R.color.color_a6abb3));
            holder.endCourseTag.setVisibility(View.GONE);
            holder.logoView.setAlpha(1.0f);
        }
    }

    /**
     * Folder rows show only the name, colored when it contains the keyword exactly.
     */
    public final void bindFolderItem(FolderViewHolder holder, Resource resource, FolderInfo folder) {
        holder.nameText.setText(folder.getFolderName());
        holder.nameText.setVisibility(View.VISIBLE);
        if (!StringUtils3.isBlank(searchKeyword)) {
            if (!StringUtils3.isEmpty(folder.getFolderName()) && folder.getFolderName().contains(searchKeyword)) {
                SpannableString spannableString = highlightText(folder.getFolderName(), searchKeyword);
                holder.nameText.setText(spannableString);
            } else {
                holder.nameText.setText(folder.getFolderName());
            }
        }
    }

    /**
     * Builds the visible class rows for the outer row at position. Collapsed with more than three
     * classes gives the first three plus a footer, so five classes give four rows. Collapsed with
     * three or fewer gives all classes and no footer. Expanded gives all classes plus the footer,
     * so five give six rows.
     */
    public final void bindClazzList(ResourceViewHolder holder, Resource resource, Course course, final int position) {
        // A fresh layout manager and adapter are made on every bind, so the nested list carries no
        // state over from a recycled holder.
        holder.clazzRecycler.setLayoutManager(new LinearLayoutManager(context));
        List<Clazz> clazzList = new ArrayList<>();
        if (expandedStates.get(position)) {
            clazzList.addAll(course.clazzList);
            clazzList.add(createMoreClazz());
        } else {
            if (course.clazzList.size() > 3) {
                clazzList.addAll(course.clazzList.subList(0, 3));
                clazzList.add(createMoreClazz());
            } else {
                clazzList.addAll(course.clazzList);
            }
        }

        // The nested adapter keeps this very list and edits it in place when the footer is tapped.
        CourseClazzAdapter clazzAdapter = new CourseClazzAdapter(resource, course, clazzList, position);
        holder.clazzRecycler.setAdapter(clazzAdapter);
    }

    // Placeholder entry (id "-100") rendered as the expand/fold footer
    public final Clazz createMoreClazz() {
        // Only the id marks this entry as the footer in CourseClazzAdapter.getItemViewType. Its
        // name is never displayed, because bindFooterHolder sets the footer text itself.
        Clazz moreClazz = new Clazz();
        moreClazz.id = "-100";
        moreClazz.name = context.getResources().getString(R.string.my_course_list_more);
        return moreClazz;
    }


    /**
     * Finds every start index of `sub` in `text`, ignoring case. Spaces are removed from `sub`
     * before matching. Each search restarts one past the last hit, so overlapping matches are
     * found: "aaa" with "aa" gives 0 and 1. The search also stops when a hit is at the last
     * character. Indexes are added to `tempList`, which is returned.
     */
    public static List<Integer> findAllIndexes(String text, String sub, int fromIndex, List<Integer> tempList) {
        sub = sub.replaceAll(" ", "").toUpperCase();
        String upperStr = text.toUpperCase();
        // A fromIndex past the end makes indexOf return -1, which ends the recursion.
        int index = upperStr.indexOf(sub, fromIndex);
        if (index >= 0) {
            tempList.add(index);
        }
        // There is one recursive call per hit. For example, "abab" with "ab" finds 0, recurses
        // from 1 and finds 2, then recurses from 3, finds nothing and unwinds.
        if (index >= 0 && index != text.length() - 1) {
            findAllIndexes(upperStr, sub, ++index, tempList);
        }
        return tempList;
    }

    /**
     * Returns `text` with every case-insensitive match of `highlightText` colored. A null `text`
     * becomes empty, and a blank keyword returns the text with no spans.
     */
    public final SpannableString highlightText(String text, String highlightText) {
        if (text == null) {
            text = "";
        }
        SpannableString spannableString = new SpannableString(text);
        if (StringUtils3.isBlank(highlightText)) {
            return spannableString;
        }
        List<Integer> tempList = new ArrayList<>();
        tempList = findAllIndexes(text, highlightText, 0, tempList);
        for (int i : tempList) {
            // Each span runs from a match start for the keyword's length without spaces, colored
            // opaque #0099FF.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), i, i + highlightText.replaceAll(" ", "").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Callbacks for the outer list. onItemLongClick always receives the outer row position, even
     * when the press lands on a nested class row.
     */
    public interface OnItemActionListener {
        void onItemLongClick(int position);

        void onClazzClick(Resource resource, Course course, Clazz clazz);

        int getResourceIndex(Resource resource);
    }

    /**
     * Holds the views of a folder row; the binder writes only nameText.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView shadowView;
        public TextView nameText;

        public FolderViewHolder(View convertView) {
            super(convertView);
            nameText = convertView.findViewById(R.id.tv_name);
            shadowView = convertView.findViewById(R.id.iv_shadow);
        }
    }

    /**
     * Looks each card view up once per inflated row, so binding only sets text, visibility, colors
     * and listeners.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public LinearLayout itemLayout;
        public View itemRelativeLayout;
        public TextView nameText;
        public ImageView topTag;
        public TextView subtitleText;
        public SwipeRecyclerView clazzRecycler;
        public View clazzLayout;
        public ImageView shadowView;

        public ImageView teachTag;
        public ShapeableImageView logoView;
        public TextView schoolsText;
        public TextView endCourseTag;

        public ResourceViewHolder(View convertView) {
            super(convertView);
            contentView = convertView.findViewById(R.id.contentView);
            itemLayout = convertView.findViewById(R.id.ll_item);
            itemRelativeLayout = convertView.findViewById(R.id.rl_item);
            nameText = convertView.findViewById(R.id.tv_name);
            topTag = convertView.findViewById(R.id.iv_top_tag);
            subtitleText = convertView.findViewById(R.id.tv_subtitle);
            clazzRecycler = convertView.findViewById(R.id.rv_clazz);
            clazzLayout = convertView.findViewById(R.id.ll_clazz);
            shadowView = convertView.findViewById(R.id.iv_shadow);

            teachTag = convertView.findViewById(R.id.ic_teach_tag);
            logoView = convertView.findViewById(R.id.iv_logo);
            schoolsText = convertView.findViewById(R.id.tv_schools);

            endCourseTag = convertView.findViewById(R.id.tv_end_course_tag);
        }

        public TextView getSchoolsText() {
            return schoolsText;
        }
    }

    /**
     * Inner adapter for one course's class rows. Being non-static, it uses the outer context,
     * itemListener, expandedStates and createMoreClazz. Its position field is the outer row index,
     * which the methods' own position parameters shadow.
     */
    public class CourseClazzAdapter extends RecyclerView.Adapter {
        public Resource resource;
        public Course course;
        public List<Clazz> clazzList;
        public int position;

        public static final int VIEW_TYPE_CLAZZ = 0;
        public static final int VIEW_TYPE_FOOTER = 1;

        public CourseClazzAdapter(Resource resource, Course course, List<Clazz> clazzList, int position) {
            this.resource = resource;
            this.course = course;
            this.clazzList = clazzList;
            this.position = position;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return clazzList == null ? 0 : clazzList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A row is the footer when its id is "-100", the marker set by createMoreClazz.
            if ("-100".equals(clazzList.get(position).id)) {
                return VIEW_TYPE_FOOTER;
            }
            return VIEW_TYPE_CLAZZ;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Any holder that is not a ClazzViewHolder is taken to be a footer, which matches the
            // only two types created below.
            if (holder instanceof ClazzViewHolder) {
                bindClazzHolder((ClazzViewHolder) holder, course, position);
            } else {
                bindFooterHolder((FooterViewHolder) holder, course, position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_CLAZZ) {
                View contentView = LayoutInflater.from(context).inflate(R.layout.course_list_clazz_item, parent, false);
                return new ClazzViewHolder(contentView);
            } else {
                View contentView = LayoutInflater.from(context).inflate(R.layout.course_list_clazz_item_footer, parent, false);
                return new FooterViewHolder(contentView);
            }
        }

        public class ClazzViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView countText;
            public View contentView;

            public ClazzViewHolder(@NonNull View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.contentView);
                nameText = itemView.findViewById(R.id.tv_name);
                countText = itemView.findViewById(R.id.tv_count);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public TextView moreText;

            public FooterViewHolder(@NonNull View itemView) {
                super(itemView);
                moreText = itemView.findViewById(R.id.tv_more);
            }
        }

        /**
         * A tap hands the class and its course to the listener. A long press reports the outer
         * row's position, so pressing a class row acts like pressing the course card.
         */
        public final void bindClazzHolder(ClazzViewHolder holder, Course course, int position) {
            Clazz clazz = clazzList.get(position);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onClazzClick(resource, course, clazz);
                    }
                }
            });
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemLongClick(getPosition());
                    }
                    return true;
                }
            });
            if (clazz != null) {
                holder.nameText.setText(clazz.name);
                // The student count is shown with the character 人 appended.
                holder.countText.setText(clazz.studentcount + "人");
            }
        }

        /**
         * The expanded flag is read at bind time and captured, so a click toggles from the state
         * shown when the footer was last bound.
         */
        public final void bindFooterHolder(FooterViewHolder holder, Course course, int position) {
            final boolean expanded = expandedStates.get(this.position);
            // Expanded shows the fold label with an up arrow; collapsed shows the more label with
            // a down arrow.
            if (expanded) {
                holder.moreText.setText(context.getResources().getString(R.string.my_course_list_fold));
                holder.moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_course_more_footer_up, 0);
            } else {
                holder.moreText.setText(context.getResources().getString(R.string.my_course_list_more));
                holder.moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_course_more_footer_down, 0);
            }
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Folding rebuilds the list as the first three classes (or all of them) plus a
                    // new footer.
                    if (expanded) {
                        expandedStates.put(getPosition(), false);
                        getClazzList().clear();
                        if (course.clazzList.size() > 3) {
                            getClazzList().addAll(course.clazzList.subList(0, 3));
                        } else {
                            getClazzList().addAll(course.clazzList);
                        }
                        getClazzList().add(createMoreClazz());
                    } else {
                        // Unfolding inserts the remaining classes at index 3, before the footer,
                        // so with five classes [c0, c1, c2, footer] becomes [c0, c1, c2, c3, c4,
                        // footer]. This relies on the collapsed list holding exactly the first
                        // three classes and the footer, which bindClazzList builds only for more
                        // than three classes.
                        expandedStates.put(getPosition(), true);
                        getClazzList().addAll(3, course.clazzList.subList(3, course.clazzList.size()));
                    }
                    // Only the nested adapter is refreshed. Rebinding the footer reads the new
                    // flag, which flips its label and arrow.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns the outer row position, not a nested row index.
         */
        public int getPosition() {
            return position;
        }

        public List getClazzList() {
            return clazzList;
        }

        public Resource getResource() {
            return resource;
        }
    }
}
