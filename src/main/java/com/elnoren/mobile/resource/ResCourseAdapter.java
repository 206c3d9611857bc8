/*
 * Binds a list of Resource entries to ListView rows, using a folder layout for entries whose
 * cataid marks them as folders and a course layout for all others, each with its own view holder.
 * getView sends each position to getFolderView or getResourceView. Each of those resets the
 * recycled row, parses the entry's contents through ResourceClassBridge and calls the bind method
 * for FolderInfo, Clazz, Course or ExcellentCourse. The caller sets the display mode, search flag
 * and key, sort handle and red-count flags as shared fields, and every bind reads them. Each row
 * also has a strip of action buttons that a negative margin pushes past the right edge. Those
 * buttons and the selection checkbox report back through the two listener interfaces.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util4.ImageUrlUtils;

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
 * The constructor keeps the caller's list itself rather than a copy, so entries the caller adds or
 * removes show up once the list is told to rebind.
 */
public class ResCourseAdapter extends BaseAdapter {

    /**
     * Holds the ordinal of a ShowMode value, not the enum itself; every check in this class
     * compares against ShowMode.X.ordinal(), so callers pass for example ShowMode.EDIT.ordinal().
     */
    public int showMode;
    /**
     * When true, course rows show a parent-folder label and highlight searchKey, folder names are
     * highlighted, and the arrow ignores showMode.
     */
    public boolean fromSearch;
    public Context context;
    public LayoutInflater inflater;

    public List<Resource> resources;
    /**
     * Click handlers null-check this listener, but red-count lookups call it directly, so it must
     * be set whenever showRedCount is on.
     */
    public OnItemActionListener itemListener;
    public OnSelectionListener selectionListener;

    /**
     * Used only for highlighting, and only while fromSearch is true and the key is non-empty.
     */
    public String searchKey;
    public boolean showRedCount;
    /**
     * Only toggles the ivSort handle on both row types; no reordering happens in the adapter.
     */
    public boolean sortable;

    public ResCourseAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        // Created once from the given context and reused for every new row.
        inflater = LayoutInflater.from(context);
    }

    /**
     * Delegates to List.get, so a position outside the list throws IndexOutOfBoundsException.
     */
    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    /**
     * The id is just the position, so ids change when entries are inserted or removed before a
     * row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    /**
     * Only the cataid "100000017" yields the folder type; every other value yields the resource
     * type. The ordinals stay below getViewTypeCount because both come from ViewType.
     */
    @Override
    public int getItemViewType(int position) {
        Resource res = getItem(position);
        if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
            return ViewType.FOLDER.ordinal();
        } else {
            return ViewType.RESOURCE.ordinal();
        }
    }

    /**
     * ListView keeps one recycle pool per type, so a convertView reaching getFolderView or
     * getResourceView was built by that same method and its tag holds the matching holder type.
     */
    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == ViewType.FOLDER.ordinal()) {
            return getFolderView(position, convertView, parent);
        } else {
            return getResourceView(position, convertView, parent);
        }
    }

    /**
     * Reuses the holder stored in a recycled row's tag, or else inflates item_course_folder and
     * looks up each child once. Title, content, folder label and folder image are hidden first,
     * and only the bind steps that apply turn them back on, so nothing from the entry this row
     * showed before stays visible.
     */
    public final View getFolderView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_folder, parent, false);
            viewHolder = new FolderViewHolder();
            viewHolder.itemContainer = convertView.findViewById(R.id.itemContainer);
            viewHolder.cbSelector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            viewHolder.icon = convertView.findViewById(R.id.icon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvTopTag = (TextView) convertView.findViewById(R.id.tv_top_tag);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvFolder = (TextView) convertView.findViewById(R.id.tv_folder);
            viewHolder.tvArrow = (TextView) convertView.findViewById(R.id.tv_arrow);
            viewHolder.ivSort = (ImageView) convertView.findViewById(R.id.iv_sort);
            viewHolder.options = convertView.findViewById(R.id.options);
            viewHolder.tvOption = (TextView) convertView.findViewById(R.id.tv_option);
            viewHolder.tvOption2 = (TextView) convertView.findViewById(R.id.tv_option2);
            viewHolder.tvOption3 = (TextView) convertView.findViewById(R.id.tv_option3);
            viewHolder.tvOption4 = (TextView) convertView.findViewById(R.id.tv_option4);
            viewHolder.gaFolder = (RoundedImageView) convertView.findViewById(R.id.ga_folder);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.rlContent = convertView.findViewById(R.id.rl_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) convertView.getTag();
        }
        viewHolder.tvTitle.setVisibility(View.GONE);
        viewHolder.tvContent.setVisibility(View.GONE);
        viewHolder.tvFolder.setVisibility(View.GONE);
        viewHolder.gaFolder.setVisibility(View.GONE);
        Resource res = getItem(position);
        bindFolderCheckbox(viewHolder, res);
        // Only a FolderInfo result is bound; any other result leaves the row with its title and
        // folder image hidden.
        Object contents = ResourceClassBridge.parseContentByCataid(res);
        // The top tag shows only when topsign is exactly 1.
        if (res.getTopsign() == 1) {
            viewHolder.tvTopTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvTopTag.setVisibility(View.GONE);
        }
        if (sortable) {
            viewHolder.ivSort.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSort.setVisibility(View.GONE);
        }
        if (contents instanceof FolderInfo) {
            bindFolder(viewHolder, res, (FolderInfo) contents);
        }

        // The arrow is hidden first and shown again only for folder contents, in NORMAL mode or in
        // search results.
        viewHolder.tvArrow.setVisibility(View.GONE);
        if (showMode == ShowMode.NORMAL.ordinal() || fromSearch) {
            if (contents instanceof FolderInfo) {
                viewHolder.tvArrow.setVisibility(View.VISIBLE);
            }
        }

        bindFolderOptions(viewHolder, res);
        // Reached only with showRedCount set, which means itemListener must not be null here.
        if (showRedCount) {
            itemListener.getRedCount(res);
        }
        return convertView;
    }

    /**
     * Caches the children of item_course_folder so recycled rows skip findViewById.
     */
    public static class FolderViewHolder {
        public CheckBox cbSelector;
        public View itemContainer;
        public View icon;

        public RoundedImageView gaFolder;
        public TextView tvTitle;
        public TextView tvTopTag;
        public TextView tvContent;
        public TextView tvFolder;
        public TextView tvArrow;
        public ImageView ivSort;
        public View options;
        public TextView tvOption;
        public TextView tvOption2;
        public TextView tvOption3;
        public TextView tvOption4;
        public View divider;
        public View rlContent;
    }

    /**
     * Follows the same recycle-and-reset steps as getFolderView, using item_res_other_course. The
     * tag and the course icon block are also hidden up front, because only the course bind methods
     * show them.
     */
    public final View getResourceView(int position, View convertView, ViewGroup parent) {
        ResourceViewHolder viewHolder;
        Resource res = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_res_other_course, parent, false);
            viewHolder = new ResourceViewHolder();
            viewHolder.itemContainer = convertView.findViewById(R.id.itemContainer);
            viewHolder.cbSelector = (CheckBox) convertView.findViewById(R.id.cb_selector);
            viewHolder.icon = convertView.findViewById(R.id.icon);
            viewHolder.gaIcon = (RoundedImageView) convertView.findViewById(R.id.ga_icon);
            viewHolder.tvRedCount = (TextView) convertView.findViewById(R.id.tv_red_count);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
            viewHolder.tvTopTag = (TextView) convertView.findViewById(R.id.tv_top_tag);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvFolder = (TextView) convertView.findViewById(R.id.tv_folder);
            viewHolder.tvArrow = (TextView) convertView.findViewById(R.id.tv_arrow);
            viewHolder.ivSort = (ImageView) convertView.findViewById(R.id.iv_sort);
            viewHolder.options = convertView.findViewById(R.id.options);
            viewHolder.tvOption = (TextView) convertView.findViewById(R.id.tv_option);
            viewHolder.tvOption2 = (TextView) convertView.findViewById(R.id.tv_option2);
            viewHolder.tvOption3 = (TextView) convertView.findViewById(R.id.tv_option3);
            viewHolder.tvOption4 = (TextView) convertView.findViewById(R.id.tv_option4);
            viewHolder.gaFolder = (RoundedImageView) convertView.findViewById(R.id.ga_folder);
            viewHolder.rlIconCourse = convertView.findViewById(R.id.rl_icon_course);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.rlContent = convertView.findViewById(R.id.rl_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ResourceViewHolder) convertView.getTag();
        }
        viewHolder.tvTitle.setVisibility(View.GONE);
        viewHolder.tvContent.setVisibility(View.GONE);
        viewHolder.tvTag.setVisibility(View.GONE);
        viewHolder.tvFolder.setVisibility(View.GONE);
        viewHolder.gaFolder.setVisibility(View.GONE);
        viewHolder.rlIconCourse.setVisibility(View.GONE);
        if (res.getTopsign() == 1) {
            viewHolder.tvTopTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvTopTag.setVisibility(View.GONE);
        }
        if (sortable) {
            viewHolder.ivSort.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSort.setVisibility(View.GONE);
        }
        // Clazz is checked before Course and ExcellentCourse; contents of any other type leave the
        // title and content hidden.
        Object contents = ResourceClassBridge.parseContentByCataid(res);
        bindResourceCheckbox(viewHolder, res);
        if (contents instanceof Clazz) {
            bindClazz(viewHolder, res, (Clazz) contents);
        } else if (contents instanceof Course) {
            bindCourse(viewHolder, res, (Course) contents);
        } else if (contents instanceof ExcellentCourse) {
            bindExcellentCourse(viewHolder, res, (ExcellentCourse) contents);
        }
        viewHolder.tvArrow.setVisibility(View.GONE);
        if (showMode == ShowMode.NORMAL.ordinal() || fromSearch) {
            if (contents instanceof FolderInfo) {
                viewHolder.tvArrow.setVisibility(View.VISIBLE);
            }
        }

        bindResourceOptions(viewHolder, res);
        // Hidden by default so a recycled row drops an earlier badge; only a positive count shows
        // it again.
        viewHolder.tvRedCount.setVisibility(View.GONE);
        if (showRedCount) {
            int count = itemListener.getRedCount(res);
            if (count > 0) {
                // A count of 150 is shown as "99", 7 is shown as "7", and 0 or below keeps the
                // badge hidden.
                if (count > 99) {
                    count = 99;
                }
                viewHolder.tvRedCount.setText(count + "");
                viewHolder.tvRedCount.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Beyond the folder holder's views, this holder adds the course icon container, the icon
     * image, the tag and the red-count badge.
     */
    public static class ResourceViewHolder {
        public CheckBox cbSelector;
        public View itemContainer;
        public View icon;
        public View rlIconCourse;
        public RoundedImageView gaIcon;
        public RoundedImageView gaFolder;
        public TextView tvRedCount;
        public TextView tvTitle;
        public TextView tvTag;
        public TextView tvTopTag;
        public TextView tvContent;
        public TextView tvFolder;
        public TextView tvArrow;
        public ImageView ivSort;
        public View options;
        public TextView tvOption;
        public TextView tvOption2;
        public TextView tvOption3;
        public TextView tvOption4;
        public View divider;
        public View rlContent;
    }

    // bind views

    public final void loadIcon(RoundedImageView iconImage, String url, int errorRes) {
        // Shows the icon and sets the default image straight away when the URL is empty. Otherwise
        // it asks ImageUrlUtils for a 120-pixel square variant and loads it through ImageLoader2,
        // passing errorRes as placeholder and error image only in NORMAL mode outside search.
        // Every caller here passes ic_default_image.
        iconImage.setVisibility(View.VISIBLE);
        if (StringUtils3.isEmpty(url)) {
            if (showMode == ShowMode.NORMAL.ordinal()) {
                iconImage.setImageResource(R.drawable.ic_default_image);
            } else {
                iconImage.setImageResource(R.drawable.ic_default_image);
            }
        } else {
            if (showMode == ShowMode.NORMAL.ordinal() && !fromSearch) {
                url = ImageUrlUtils.squareUrl(url, 120);
                ImageLoader2.loadImage(context, url, iconImage, errorRes, errorRes);
            } else {
                url = ImageUrlUtils.squareUrl(url, 120);
                ImageLoader2.loadImage(context, url, iconImage, R.drawable.ic_default_image, R.drawable.ic_default_image);
            }
        }
    }

    /**
     * Reads the name, image URL and teacherfactor from the class's nested course. In search mode
     * it adds the parent-folder label and highlights the key.
     */
    public final void bindClazz(ResourceViewHolder holder, Resource res, Clazz cl) {
        holder.gaFolder.setVisibility(View.GONE);
        holder.rlIconCourse.setVisibility(View.VISIBLE);
        RequestOptions newOp = new RequestOptions().centerCrop().override(100, 100);
        loadIcon(holder.gaIcon, cl.course.imageurl, R.drawable.ic_default_image);
        String title = cl.course.name;
        holder.tvTitle.setText(title);
        holder.tvTitle.setVisibility(View.VISIBLE);

        String content = cl.course.teacherfactor;
        // A blank teacherfactor hides the content line instead of showing an empty one.
        if (!StringUtils3.isBlank(content)) {
            holder.tvContent.setText(content);
            holder.tvContent.setVisibility(View.VISIBLE);
        } else {
            holder.tvContent.setVisibility(View.GONE);
        }
        if (fromSearch) {
            // 搜索界面显示父目录
            final Resource parent = res.getParent();
            // A parent with cfid -2 is shown grey with no listener, and any other parent is shown
            // blue and reports taps through onParentFolderClick. Clearing the listener matters on
            // recycled rows, which may still hold one for an earlier parent.
            if (parent != null) {
                holder.tvFolder.setVisibility(View.VISIBLE);
                holder.tvFolder.setText(ResourceHelper.getFolderInfo(parent).getFolderName());
                if (parent.getCfid() == -2) {
                    // 只显示名称，不可点击
                    holder.tvFolder.setTextColor(context.getResources().getColor(R.color.gray_999999));
                    holder.tvFolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tvFolder.setOnClickListener(null);
                } else {
                    holder.tvFolder.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    holder.tvFolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tvFolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (itemListener != null) {
                                itemListener.onParentFolderClick(parent);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                       }
                    });
                }
            } else {
                holder.tvFolder.setVisibility(View.GONE);
            }
            // 搜索设置关键字高亮
            SpannableString spannableString_title = new SpannableString(title);
            SpannableString spannableString_content = new SpannableString(content);
            // Only one field gets highlighted: the title wins, and content is highlighted only
            // when the title does not contain the key. This contains check is case-sensitive,
            // while findMatchIndexes ignores case.
            if (!StringUtils3.isEmpty(searchKey)) {
                if (title.contains(searchKey)) {
                    spannableString_title = highlightMatch(title, searchKey, spannableString_title);
                    holder.tvTitle.setText(spannableString_title);
                } else if (content.contains(searchKey)) {
                    spannableString_content = highlightMatch(content, searchKey, spannableString_content);
                    holder.tvContent.setText(spannableString_content);
                }
            }
        }
    }

    /**
     * Works like bindClazz but reads Course fields directly and also shows tvTag. The content text
     * is set even when blank, with the line hidden.
     */
    public final void bindCourse(ResourceViewHolder holder, Resource res, Course cl) {
        holder.gaFolder.setVisibility(View.GONE);
        holder.rlIconCourse.setVisibility(View.VISIBLE);
        loadIcon(holder.gaIcon, cl.imageurl, R.drawable.ic_default_image);
        holder.tvTitle.setText(cl.name);
        holder.tvTitle.setVisibility(View.VISIBLE);

        String content = cl.teacherfactor;
        if (StringUtils3.isBlank(content)) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
        }
        holder.tvContent.setText(content);

        holder.tvTag.setVisibility(View.VISIBLE);
        if (fromSearch) {
            // 搜索界面显示父目录
            final Resource parent = res.getParent();
            if (parent != null) {
                holder.tvFolder.setVisibility(View.VISIBLE);
                holder.tvFolder.setText(ResourceHelper.getFolderInfo(parent).getFolderName());
                if (parent.getCfid() == -2) {
                    // 只显示名称，不可点击
                    holder.tvFolder.setTextColor(context.getResources().getColor(R.color.gray_999999));
                    holder.tvFolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tvFolder.setOnClickListener(null);
                } else {
                    holder.tvFolder.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    holder.tvFolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tvFolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (itemListener != null) {
                                itemListener.onParentFolderClick(parent);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else {
                holder.tvFolder.setVisibility(View.GONE);
            }
            // 搜索设置关键字高亮
            SpannableString spannableString_title = new SpannableString(cl.name);
            SpannableString spannableString_content = new SpannableString(content);
            // Same order as in bindClazz: the title first, then content only when the name lacks
            // the key.
            if (!StringUtils3.isEmpty(searchKey)) {
                if (cl.name.contains(searchKey)) {
                    spannableString_title = highlightMatch(cl.name, searchKey, spannableString_title);
                    holder.tvTitle.setText(spannableString_title);
                } else if (content.contains(searchKey)) {
                    spannableString_content = highlightMatch(content, searchKey, spannableString_content);
                    holder.tvContent.setText(spannableString_content);
                }
            }
        }
    }

    /**
     * Binds the icon, name and teacherfactor with the content line always visible, even when
     * empty. Excellent courses get no parent-folder label or highlighting in search.
     */
    public final void bindExcellentCourse(ResourceViewHolder holder, Resource res, ExcellentCourse ec) {
        holder.gaFolder.setVisibility(View.GONE);
        holder.rlIconCourse.setVisibility(View.VISIBLE);
        loadIcon(holder.gaIcon, ec.getImageurl(), R.drawable.ic_default_image);
        holder.tvTitle.setText(ec.getName());
        holder.tvTitle.setVisibility(View.VISIBLE);
        String content = ec.getTeacherfactor();
        holder.tvContent.setText(content);
        holder.tvContent.setVisibility(View.VISIBLE);
    }

    /**
     * Always shows the folder image and the divider. The icon view appears for every cfid except
     * -1 and -2.
     */
    public final void bindFolder(FolderViewHolder holder, Resource res, FolderInfo folder) {
        holder.gaFolder.setVisibility(View.VISIBLE);
        holder.gaFolder.setImageResource(R.drawable.ic_course_folder);
        if (folder.getCfid() != -1 && folder.getCfid() != -2) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(folder.getFolderName());
        holder.tvTitle.setVisibility(View.VISIBLE);
        // In MOVE mode the title is dark grey when selectionListener.isMovable returns true and
        // light grey otherwise, so the selection listener must be set in this mode.
        if (showMode == ShowMode.MOVE.ordinal()) {
            if (selectionListener.isMovable(res)) {
                holder.tvTitle.setTextColor(0xFF333333);
            } else {
                holder.tvTitle.setTextColor(0xFF999999);
            }
        }
        holder.tvFolder.setVisibility(View.GONE);
        // 显示分割线
        holder.divider.setVisibility(View.VISIBLE);

        // Highlighting applies only when the folder name itself contains the key; otherwise the
        // plain title set above stays.
        if (fromSearch) {
            SpannableString spannableString_title = new SpannableString(folder.getFolderName());
            if (!StringUtils3.isEmpty(searchKey) && folder.getFolderName().contains(searchKey)) {
                spannableString_title = highlightMatch(folder.getFolderName(), searchKey, spannableString_title);
                holder.tvTitle.setText(spannableString_title);
            }
        }
    }

    /**
     * Gets every match index from findMatchIndexes and colours searchKey.length() characters at
     * each one with a fixed blue span, changing and returning the given SpannableString. A null
     * source is searched as empty and gets no spans; an empty key returns the string unchanged.
     */
    public final SpannableString highlightMatch(String sourceText, String searchKey, SpannableString spannableString) {
        if (sourceText == null) {
            sourceText = "";
        }
        if (StringUtils3.isEmpty(searchKey)) {
            return spannableString;
        }
        List<Integer> indexList = new ArrayList<>();
        findMatchIndexes(sourceText, searchKey, 0, indexList);
        for (Integer i : indexList) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match out of the
            // colour.
            spannableString.setSpan(span, i, i + searchKey.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Removes spaces from the key, upper-cases both strings and records each index at or after
     * startIndex where the key occurs. After each hit it recurses from one character further on,
     * so overlapping matches count. For "abab" and "ab" it finds 0, then 2 from index 1, then
     * nothing from 3; for "aaa" and "aa" it finds 0 and 1. Each hit adds one level of recursion.
     */
    public static List<Integer> findMatchIndexes(String sourceText, String searchKey, int startIndex, List<Integer> indexList) {
        // 搜索key中的"空格"去掉
        searchKey = searchKey.replaceAll(" ", "");
        sourceText = sourceText.toUpperCase();
        searchKey = searchKey.toUpperCase();
        int index = sourceText.indexOf(searchKey, startIndex);
        if (index >= 0) {
            indexList.add(index);
        }
        // Stops when a match begins at the last character, since no later start index remains.
        if (index >= 0 && index != sourceText.length() - 1) {
            findMatchIndexes(sourceText, searchKey, index + 1, indexList);
        }
        return indexList;
    }

    /**
     * Folder rows offer only Edit and Delete, and the first two option slots are hidden. The strip
     * is offset last, because its measured width depends on which options are visible.
     */
    public final void bindFolderOptions(FolderViewHolder holder, final Resource res) {
        holder.tvOption.setVisibility(View.GONE);
        holder.tvOption2.setVisibility(View.GONE);

        holder.tvOption3.setText(R.string.common_Edit);
        holder.tvOption3.setBackgroundColor(context.getResources().getColor(R.color.common_edit));
        holder.tvOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemListener != null) {
                    itemListener.onEditClick(res);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.tvOption3.setVisibility(View.VISIBLE);

        holder.tvOption4.setText(com.gartetor.R.string.delete);
        holder.tvOption4.setBackgroundColor(context.getResources().getColor(R.color.common_delete));
        holder.tvOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemListener != null) {
                    itemListener.onDeleteClick(res);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.tvOption4.setVisibility(View.VISIBLE);
        offsetFolderContent(holder);
    }

    /**
     * Measures the options strip at its natural size with UNSPECIFIED specs and sets the
     * container's right margin to minus that width, so the strip starts just past the row's right
     * edge. For example, options measuring 240 px give rightMargin -240. The cast needs
     * itemContainer's layout params to be MarginLayoutParams.
     */
    public final void offsetFolderContent(FolderViewHolder holder) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.options.measure(widthSpec, heightSpec);
        int width = holder.options.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        params.rightMargin = -width;
        holder.itemContainer.setLayoutParams(params);
    }

    /**
     * The old listener is removed before setChecked so that restoring the saved state on a
     * recycled row does not report a change for the entry the row showed before. The new listener
     * then forwards only user toggles. Outside EDIT mode the checkbox is just hidden, and its last
     * listener stays attached.
     */
    public final void bindFolderCheckbox(final FolderViewHolder holder, final Resource res) {
        if (showMode == ShowMode.EDIT.ordinal()) {
            holder.cbSelector.setVisibility(View.VISIBLE);
            holder.cbSelector.setOnCheckedChangeListener(null);
            holder.cbSelector.setChecked(selectionListener.isSelected(res));
            holder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectionListener.onCheckChanged(isChecked, res);
                }
            });
        } else {
            holder.cbSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Entries with cataid "100000027" get no actions. Otherwise Stick and Move show unless the
     * cataid is "100000017", Edit shows only for that cataid, and Delete shows for Course or Clazz
     * contents or that cataid. Visibility here reads res.getContents(), not the contents parsed in
     * getResourceView.
     */
    public final void bindResourceOptions(final ResourceViewHolder holder, final Resource res) {
        Object contents=res.getContents();
        if (StringUtils3.isEqual(res.getCataid(), "100000027")) {
            holder.tvOption.setVisibility(View.GONE);
            holder.tvOption2.setVisibility(View.GONE);
            holder.tvOption4.setVisibility(View.GONE);
            holder.tvOption3.setVisibility(View.GONE);
        } else {
            // A topsign of 0 offers the stick label; any other value offers the cancel label.
            if (res.getTopsign() == 0) {
                holder.tvOption.setText(R.string.common_stick);
            } else {
                holder.tvOption.setText(R.string.common_cancel_stick);
            }
            holder.tvOption.setBackgroundColor(context.getResources().getColor(R.color.common_stick));
            holder.tvOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemListener != null) {
                        itemListener.onStickClick(res);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                holder.tvOption.setVisibility(View.GONE);
            } else {
                holder.tvOption.setVisibility(View.VISIBLE);
            }

            holder.tvOption2.setText(R.string.common_move);
            holder.tvOption2.setBackgroundColor(context.getResources().getColor(R.color.common_move));
            holder.tvOption2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemListener != null) {
                        itemListener.onMoveClick(res);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                holder.tvOption2.setVisibility(View.GONE);
            } else {
                holder.tvOption2.setVisibility(View.VISIBLE);
            }

            holder.tvOption3.setText(R.string.common_Edit);
            holder.tvOption3.setBackgroundColor(context.getResources().getColor(R.color.common_edit));
            holder.tvOption3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemListener != null) {
                        itemListener.onEditClick(res);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                holder.tvOption3.setVisibility(View.VISIBLE);
            } else {
                holder.tvOption3.setVisibility(View.GONE);
            }

            holder.tvOption4.setText(com.gartetor.R.string.common_delete);
            holder.tvOption4.setBackgroundColor(context.getResources().getColor(R.color.common_delete));
            holder.tvOption4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemListener != null) {
                        itemListener.onDeleteClick(res);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if(contents instanceof Course){
                if (1 == ((Course)contents).roletype) {
                    holder.tvOption4.setVisibility(View.VISIBLE);
                }else {
                    holder.tvOption4.setVisibility(View.VISIBLE);
                }
            }else if( contents instanceof Clazz){
                holder.tvOption4.setVisibility(View.VISIBLE);
            }else if(StringUtils3.isEqual(res.getCataid(), "100000017")){
                holder.tvOption4.setVisibility(View.VISIBLE);
            }else{
                holder.tvOption4.setVisibility(View.GONE);
            }

        }
        // Runs in both branches, so a row with every option hidden still gets the margin of its
        // empty strip.
        offsetResourceContent(holder);
    }

    /**
     * Measures the strip the same way as offsetFolderContent, for a resource row whose option
     * visibility bindResourceOptions has just set.
     */
    public final void offsetResourceContent(ResourceViewHolder holder) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.options.measure(widthSpec, heightSpec);
        int width = holder.options.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        params.rightMargin = -width;
        holder.itemContainer.setLayoutParams(params);
    }

    /**
     * Uses the same detach, restore, reattach order as bindFolderCheckbox, and selectionListener
     * must be set in EDIT mode.
     */
    public final void bindResourceCheckbox(final ResourceViewHolder holder, final Resource res) {
        if (showMode == ShowMode.EDIT.ordinal()) {
            holder.cbSelector.setVisibility(View.VISIBLE);
            holder.cbSelector.setOnCheckedChangeListener(null);
            holder.cbSelector.setChecked(selectionListener.isSelected(res));
            holder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectionListener.onCheckChanged(isChecked, res);
                }
            });
        } else {
            holder.cbSelector.setVisibility(View.GONE);
        }
    }

    //
    // properties
    //

    public void setShowMode(int showMode) {
        // Read at bind time, so rows already on screen keep the old mode until they are rebound.
        this.showMode = showMode;
    }

    public void setFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }

    public void setItemListener(OnItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSelectionListener(OnSelectionListener onCheckedChangedListener) {
        this.selectionListener = onCheckedChangedListener;
    }

    /**
     * Also read at bind time, so highlights update only after the list rebinds.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setShowRedCount(boolean showRedCount) {
        this.showRedCount = showRedCount;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    //
    // enums
    //

    public enum ShowMode {NORMAL, EDIT, MOVE, OTHER}

    /**
     * The ordinals double as the view type ids from getItemViewType, which ListView requires to
     * lie between 0 and getViewTypeCount() - 1.
     */
    public enum ViewType {FOLDER, RESOURCE}

    //
    // interfaces
    //

    public interface OnItemActionListener {
        /**
         * Receives the parent entry when its label is tapped in search results.
         */
        void onParentFolderClick(Resource res);

        void onStickClick(Resource res);

        void onMoveClick(Resource res);

        void onEditClick(Resource res);

        void onDeleteClick(Resource res);

        /**
         * Called on every row bind while showRedCount is set; resource rows show the result as a
         * badge capped at 99.
         */
        int getRedCount(Resource res);
    }

    /**
     * Needed in EDIT mode for checkbox state and in MOVE mode for folder title colour; the adapter
     * calls it without null checks.
     */
    public interface OnSelectionListener {
        boolean isSelected(Resource res);

        void onCheckChanged(boolean isChecked, Resource res);

        /**
         * Called only from bindFolder, and only in MOVE mode.
         */
        boolean isMovable(Resource res);
    }
}
