/*
 * Shows a list of ClazzItem entries in a RecyclerView in one of two layouts, chosen by listType,
 * which holds an ordinal of SelectClazzPopupWindow.ListType. getItemViewType maps each position to
 * a view type, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder
 * then dispatches on the holder class to a bind method that fills the text and picks colors from
 * the item's select flag. In list mode, an item whose id is "-100" is drawn as a create-class row
 * instead of a normal row.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.SelectClazzPopupWindow;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class SelectClazzAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<ClazzItem> items;
    /**
     * Compared against the TYPE_LIST and TYPE_GRID_LIST ordinals in getItemViewType. It is set
     * only through the constructor or by direct field access.
     */
    public int listType = 0;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // In list mode the view type depends on each item's id. In grid mode every item becomes a
        // grid cell.
        if (listType == SelectClazzPopupWindow.ListType.TYPE_LIST.ordinal()) {
            // the item with id "-100" is the "create class" entry
            if (StringUtils3.isEqual(items.get(pos).getItemId(), "-100")) {
                return SelectClazzPopupWindow.ListType.TYPE_ADD_CLAZZ.ordinal();
            }
            return SelectClazzPopupWindow.ListType.TYPE_LIST.ordinal();
        }
        if (listType == SelectClazzPopupWindow.ListType.TYPE_GRID_LIST.ordinal()) {
            return SelectClazzPopupWindow.ListType.TYPE_GRID_LIST.ordinal();
        }
        // Any other listType value falls back to view type 0.
        return 0;
    }

    public SelectClazzAdapter(Context mContext, List<ClazzItem> mList, int listType) {
        this.context = mContext;
        this.items = mList;
        this.listType = listType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClazzItem item = this.items.get(position);
        if (holder instanceof GridItemHolder) {
            bindGridItem((GridItemHolder) holder, item);
        } else if (holder instanceof ListItemHolder) {
            bindListItem((ListItemHolder) holder, item);
        } else if (holder instanceof AddClazzHolder) {
            bindAddClazz((AddClazzHolder) holder, item);
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null when viewType matches none of the three ListType ordinals checked below.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == SelectClazzPopupWindow.ListType.TYPE_GRID_LIST.ordinal()) {
            // With a null root, the layout_ attributes on the row's root element are not applied
            // at inflation.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_grid_class, null);
            viewHolder = new GridItemHolder(view);
        } else if (viewType == SelectClazzPopupWindow.ListType.TYPE_LIST.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_list_class, null);
            viewHolder = new ListItemHolder(view);
        } else if (viewType == SelectClazzPopupWindow.ListType.TYPE_ADD_CLAZZ.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_add_class, null);
            viewHolder = new AddClazzHolder(view);
        }
        return viewHolder;
    }

    /**
     * Builds the same label for every create-class row: the localized title prefixed with two
     * spaces. On screen, the first space is replaced by the new-class icon.
     */
    public final void bindAddClazz(AddClazzHolder holder, ClazzItem item) {
        String title = context.getResources().getString(R.string.create_class_title);
        SpannableString spannableString = new SpannableString("  " + title);
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_course_new_clazz);
        // Without bounds the drawable has zero size and the span shows nothing. Here the bounds
        // match the intrinsic size, so the icon draws at its natural size.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The span covers index 0 to 1 only, the first of the two leading spaces, so the second
        // space remains as a gap between icon and title. ALIGN_BASELINE places the icon's bottom
        // on the text baseline.
        spannableString.setSpan(imageSpan,0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        AddClazzHolder.getCreateTextView(holder).setText(spannableString);
    }


    /**
     * Selected rows color both title and subtitle blue. Unselected rows use a dark title and a
     * gray subtitle. Both branches set colors because holders are recycled and would otherwise
     * keep the previous item's colors.
     */
    public final void bindListItem(ListItemHolder holder, ClazzItem item) {
        ListItemHolder.getTitleView(holder).setText(item.getTitle());
        ListItemHolder.getSubtitleView(holder).setText(item.getSubtitle());
        if (item.isSelect()) {
            ListItemHolder.getTitleView(holder).setTextColor(context.getResources().getColor(R.color.elnoren_blue));
            ListItemHolder.getSubtitleView(holder).setTextColor(context.getResources().getColor(R.color.elnoren_blue));
        } else {
            ListItemHolder.getTitleView(holder).setTextColor(context.getResources().getColor(R.color.color_333333));
            ListItemHolder.getSubtitleView(holder).setTextColor(context.getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
        }
    }

    /**
     * Caches the grid cell's single title view, looked up once when the holder is created.
     */
    public class GridItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GridItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
        }

        public static TextView getTitleView(GridItemHolder holder) {
            return holder.titleView;
        }
    }

    /**
     * Caches the list row's title and subtitle views, looked up once when the holder is created.
     */
    public class ListItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;

        public ListItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            subtitleView = itemView.findViewById(R.id.tvSubtitle);
        }

        public static TextView getTitleView(ListItemHolder holder) {
            return holder.titleView;
        }

        public static TextView getSubtitleView(ListItemHolder holder) {
            return holder.subtitleView;
        }
    }

    /**
     * Holds the create-class row's views. Of these, bindAddClazz writes only createText.
     */
    public class AddClazzHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public TextView createText;

        public AddClazzHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_new_clazz);
            createText = itemView.findViewById(R.id.create_course_clazz);
        }

        public static TextView getCreateTextView(AddClazzHolder holder) {
            return holder.createText;
        }
    }
    /**
     * Grid cells show only the title, and selection appears as blue versus gray text. Both
     * branches set the color so a recycled cell never keeps an old one.
     */
    public final void bindGridItem(GridItemHolder holder, ClazzItem item) {
        GridItemHolder.getTitleView(holder).setText(item.getTitle());
        if (item.isSelect()) {
            GridItemHolder.getTitleView(holder).setTextColor(context.getResources().getColor(R.color.elnoren_blue));
        } else {
            GridItemHolder.getTitleView(holder).setTextColor(context.getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
        }
    }
}
