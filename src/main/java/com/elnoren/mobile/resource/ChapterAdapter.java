/*
 * Shows a flat list of chapters as two kinds of rows: items whose layer is 1 get the chapter
 * layout, and all other items get the sub-chapter layout. getView picks the layout through
 * getItemViewType. It inflates the row once and caches its views in a holder stored as the view's
 * tag. It then binds the label, the title, the icons and a strip of option buttons whose taps go
 * to OptionListener. editMode and sortMode are set from outside and only decide whether sort icons
 * show. They take effect the next time rows are bound. Each bind ends by pushing the option strip
 * out of view with a negative right margin.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ChapterAdapter extends android.widget.BaseAdapter {
    
    /**
     * Used to inflate rows and to read the label strings of the option buttons.
     */
    public Context context;

    /**
     * Read only by b; while false, sub-chapter rows hide their sort icon whatever sortMode is.
     */
    public boolean editMode;
    
    /**
     * Backing list, used as given: positions index it directly and getCount reports its size.
     */
    public List<Chapter> chapters;
    
    /**
     * When null, chapter rows hide their add icon; the option buttons still call it when tapped.
     */
    public OptionListener optionListener;
    
    /**
     * Chapter rows show the sort icon only when this is 1; in edit mode any nonzero value shows it
     * on sub-chapter rows through b.
     */
    public int sortMode;

    public ChapterAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    // In edit mode: every row when sortMode is not 0, otherwise only sub-chapters
    public boolean b(int pos) {
        if (!editMode) {
            return false;
        }
        // Example: editMode true, sortMode 0, an item with layer 2 maps to subChapter, so this
        // returns true; with sortMode 0 a layer-1 item returns false.
        if (sortMode != 0) {
            return true;
        } else {
            return getItemViewType(pos) != ViewType.chapter.ordinal();
        }
    }

    /**
     * Delegates to List.get, so a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    @Override
    public Chapter getItem(int position) {
        return chapters.get(position);
    }
    
    /**
     * Runs on every bind, including recycled rows, so each listener is created again to capture
     * the chapter now shown rather than the row's previous one.
     */
    public final void bindChapterView(ChapterHolder holder, final Chapter chapter) {
        holder.labelView.setText(chapter.getLabel());
        holder.titleView.setText(chapter.getName());
        if (optionListener != null) {
            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    optionListener.onAddChapter(chapter);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.addIcon.setVisibility(View.VISIBLE);
        } else {
            holder.addIcon.setVisibility(View.GONE);
        }
        // Unlike sub-chapter rows, this ignores editMode. For example, sortMode 2 hides the icon
        // here, while b still shows it on sub-chapter rows in edit mode.
        if (sortMode == 1) {
            holder.sortIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }
        // Options are bound last; that call ends by recomputing the strip's offset for the buttons
        // made visible.
        bindChapterOptions(holder, chapter);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is reordered or items are
        // removed.
        return position;
    }

    /**
     * Layer 1 gives ordinal 0 and any other layer gives 1; both must stay below getViewTypeCount,
     * which is 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position).getLayer() == 1) {
            return ViewType.chapter.ordinal();
        } else {
            return ViewType.subChapter.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list recycles a convertView only into rows of the same view type, so the tag read
        // below is the same holder class that was stored.
        if (getItemViewType(position) == ViewType.chapter.ordinal()) {
            ChapterHolder holder;
            if (convertView == null) {
                // Inflated without a parent; the list view attaches the row itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chapter, null);
                holder = new ChapterHolder();
                holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
                holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.addIcon = (ImageView) convertView.findViewById(R.id.iv_add);
                holder.optionsContainer = (LinearLayout) convertView.findViewById(R.id.options);
                holder.addOption = (TextView) convertView.findViewById(R.id.tv_option);
                holder.sortIcon = (ImageView) convertView.findViewById(R.id.iv_sort);
                holder.settingOption = (TextView) convertView.findViewById(R.id.tv_option2);
                holder.editOption = (TextView) convertView.findViewById(R.id.tv_option3);
                holder.deleteOption = (TextView) convertView.findViewById(R.id.tv_option4);
                // Caching the holder in the tag means findViewById runs only when a row is first
                // inflated.
                convertView.setTag(holder);
            } else {
                holder = (ChapterHolder) convertView.getTag();
            }
            bindChapterView(holder, getItem(position));
        } else {
            SubChapterHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sub_chapter, null);
                holder = new SubChapterHolder();
                holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
                holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.sortIcon = (ImageView) convertView.findViewById(R.id.iv_sort);
                holder.optionsContainer = (LinearLayout) convertView.findViewById(R.id.options);
                holder.insertOption = (TextView) convertView.findViewById(R.id.tv_option);
                holder.settingOption = (TextView) convertView.findViewById(R.id.tv_option2);
                holder.editOption = (TextView) convertView.findViewById(R.id.tv_option3);
                holder.deleteOption = (TextView) convertView.findViewById(R.id.tv_option4);
                convertView.setTag(holder);
            } else {
                holder = (SubChapterHolder) convertView.getTag();
            }
            // Position is passed on because the sort icon decision in b needs the view type at
            // that position.
            bindSubChapterView(holder, position, getItem(position));
        }
        return convertView;
    }
    
    @Override
    public int getViewTypeCount() {
        // One type per ViewType constant, that is 2, which matches the ordinals returned by
        // getItemViewType.
        return ViewType.values().length;
    }
    
    /**
     * Chapter rows set up four buttons. Add and settings get listeners but are hidden, so only
     * edit and delete appear in the strip. The delete label comes from the com.gartetor R class
     * while the others come from this module's resources or literal text.
     */
    public final void bindChapterOptions(ChapterHolder holder, final Chapter chapter) {
        holder.addOption.setText("新增");
        holder.addOption.setBackgroundResource(R.color.common_stick);
        holder.addOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                optionListener.onInsert(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.addOption.setVisibility(View.GONE);
        holder.settingOption.setText("设置");
        holder.settingOption.setBackgroundResource(R.color.common_setting);
        holder.settingOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                optionListener.onSettings(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.settingOption.setVisibility(View.GONE);
        holder.editOption.setText(context.getString(R.string.common_modify));
        holder.editOption.setBackgroundResource(R.color.public_swipe_menu_orange);
        holder.editOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                optionListener.onEdit(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.editOption.setVisibility(View.VISIBLE);
        holder.deleteOption.setText(context.getString(com.gartetor.R.string.common_delete));
        holder.deleteOption.setBackgroundResource(R.color.common_delete);
        holder.deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                optionListener.onDelete(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.deleteOption.setVisibility(View.VISIBLE);
        // Must run after the visibility calls: a LinearLayout gives GONE children no space, so the
        // measured width depends on which buttons are shown.
        hideChapterOptions(holder);
    }
    
    /**
     * For sub-chapter rows the visible buttons are insert and delete; settings and edit are set up
     * but hidden.
     */
    public final void bindSubChapterOptions(SubChapterHolder holder, final Chapter chapter) {
        holder.insertOption.setText(("插入"));
        holder.insertOption.setBackgroundResource(R.color.public_swipe_menu_blue);
        holder.insertOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                optionListener.onInsert(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.insertOption.setVisibility(View.VISIBLE);
        holder.settingOption.setText("设置");
        holder.settingOption.setBackgroundResource(R.color.common_setting);
        holder.settingOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                optionListener.onSettings(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.settingOption.setVisibility(View.GONE);
        holder.editOption.setText(context.getString(R.string.common_edit));
        holder.editOption.setBackgroundResource(R.color.public_swipe_menu_orange);
        holder.editOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                optionListener.onEdit(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.editOption.setVisibility(View.GONE);
        holder.deleteOption.setText(context.getString(com.gartetor.R.string.common_delete));
        holder.deleteOption.setBackgroundResource(R.color.common_delete);
        holder.deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                optionListener.onDelete(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.deleteOption.setVisibility(View.VISIBLE);
        hideSubChapterOptions(holder);
    }
    
    /**
     * Measures the strip with UNSPECIFIED specs to get its natural width, then sets that width as
     * a negative right margin on itemContainer. Example: a strip measuring 240 px gives
     * rightMargin -240. The cast needs itemContainer's parent to provide margin layout params.
     */
    public final void hideChapterOptions(ChapterHolder holder) {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsContainer.measure(width, height);
        int optionsWidth = holder.optionsContainer.getMeasuredWidth();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        layoutParams.rightMargin = -optionsWidth;
        holder.itemContainer.setLayoutParams(layoutParams);
    }
    
    /**
     * Same measurement and negative margin as hideChapterOptions, applied to a sub-chapter holder.
     */
    public final void hideSubChapterOptions(SubChapterHolder holder) {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsContainer.measure(width, height);
        int optionsWidth = holder.optionsContainer.getMeasuredWidth();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        layoutParams.rightMargin = -optionsWidth;
        holder.itemContainer.setLayoutParams(layoutParams);
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Declaration order sets the ordinals used as view types (chapter 0, subChapter 1), so
     * reordering changes which layout each row gets.
     */
    public enum ViewType {
        chapter, subChapter
    }
    
    /**
     * Views of a chapter row, looked up once at inflation and reused on every later bind.
     */
    public static class ChapterHolder {
        public LinearLayout itemContainer;
        public TextView labelView;
        public TextView titleView;
        public ImageView addIcon;
        public LinearLayout optionsContainer;
        public TextView addOption;
        public ImageView sortIcon;
        public TextView settingOption;
        public TextView editOption;
        public TextView deleteOption;
    }

    /**
     * Has no add icon; insertOption occupies the same tv_option view that addOption uses in
     * chapter rows.
     */
    public static class SubChapterHolder {
        public LinearLayout itemContainer;
        public TextView labelView;
        public TextView titleView;
        public ImageView sortIcon;
        public LinearLayout optionsContainer;
        public TextView insertOption;
        public TextView settingOption;
        public TextView editOption;
        public TextView deleteOption;
    }

    /**
     * The label and title are bound as in chapter rows, but sort icon visibility comes from b,
     * which also checks editMode.
     */
    public final void bindSubChapterView(SubChapterHolder holder, int position, Chapter chapter) {
        holder.labelView.setText(chapter.getLabel());
        holder.titleView.setText(chapter.getName());
        if (b(position)) {
            holder.sortIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }
        bindSubChapterOptions(holder, chapter);
    }
    
    /**
     * Each callback receives the chapter that was bound to the row when its listener was created.
     */
    public interface OptionListener {
        void onAddChapter(Chapter chapter);
        void onInsert(Chapter chapter);
        void onSettings(Chapter chapter);
        void onEdit(Chapter chapter);
        boolean isDeletable(Chapter chapter);
        void onDelete(Chapter chapter);
    }
}
