/*
 * Shows a mixed list of TaskItem entries in a RecyclerView: section labels, a "more" row, and grid
 * cells for tasks and tool panel entries. getItemViewType folds the item types into three view
 * types, onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on the
 * holder class to one bind method per row kind. Tool entries are recognized by matching their
 * title against ToolType names and get a localized caption and icon from resources. Web and custom
 * options instead take their title and logo from the item's info, in the saved language. Clicks on
 * grid cells, label icons and the more row all go to one OptionClickListener, which may be null.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.webapp.ToolType;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.launch.LanguageUtils;

public class SelectTaskAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<TaskItem> items;

    public void setOnOptionClickListener(OptionClickListener onOptionClickListener) {
        this.listener = onOptionClickListener;
    }

    /**
     * Static accessor that takes the adapter explicitly. It returns the listener field as is,
     * possibly null.
     */
    public static OptionClickListener getOnOptionClickListener(SelectTaskAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Receives every click the adapter forwards. It may stay null: then grid cells bound while it
     * is null get no click handler, and label-icon and more clicks are dropped.
     */
    public OptionClickListener listener;

    public SelectTaskAdapter(Context context, List<TaskItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        TaskItem item = items.get(position);
        // Common-panel tools share the task grid layout. For example, an item of type
        // ITEM_COMMON_PANEL returns ITEM_TASK's ordinal and gets a TaskGridHolder. Every type
        // other than these two and the more row is treated as a first-level label.
        if (item.getType() == TaskItem.ItemType.ITEM_TASK.ordinal()
                || item.getType() == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal()) {
            return TaskItem.ItemType.ITEM_TASK.ordinal();
        }
        if (item.getType() == TaskItem.ItemType.ITEM_LABEL_MORE.ordinal()) {
            return TaskItem.ItemType.ITEM_LABEL_MORE.ordinal();
        }
        return TaskItem.ItemType.ITEM_LABEL_1.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == TaskItem.ItemType.ITEM_LABEL_1.ordinal()) {
            // The parent is passed with attachToRoot false, so the row's root gets layout params
            // from the RecyclerView while RecyclerView itself attaches the view.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_list_label, parent, false);
            viewHolder = new LabelHolder(view);
        } else if (viewType == TaskItem.ItemType.ITEM_LABEL_MORE.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_more_label, parent, false);
            viewHolder = new MoreHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_grid_task, parent, false);
            viewHolder = new TaskGridHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TaskItem item = this.items.get(position);
        if (holder instanceof TaskGridHolder) {
            bindGridTask((TaskGridHolder) holder, item, position);
        } else if (holder instanceof MoreHolder) {
            bindMoreItem((MoreHolder) holder, item);
        } else {
            // Every holder that is neither a grid cell nor a more row is a LabelHolder, because
            // onCreateViewHolder creates only these three classes.
            bindLabelItem((LabelHolder) holder, item);
        }
    }

    /**
     * Glide loads the drawable resource id into the view. Starting this request also replaces any
     * earlier Glide request on the same view.
     */
    public final void loadIcon(ImageView ivIcon, int iconID) {
        Glide.with(context).load(iconID).into(ivIcon);
    }

    /**
     * The default cover is set first, so a recycled cell does not show the previous item's logo.
     * Tool panel entries go to bindToolItem. Other tasks show their own title and a resource icon,
     * after clearing any Glide request that could later overwrite that icon.
     */
    public final void bindGridTask(TaskGridHolder holder, TaskItem item, final int position) {
        TaskGridHolder.getLogoView(holder).setImageResource(com.gartetor.R.drawable.default_cover_bg);
        if (item.getType() == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal()) {
            bindToolItem(item, holder);
        } else {
            TaskGridHolder.getTitleView(holder).setText(item.getTitle());
            TaskGridHolder.getTitleView(holder).setTextColor(context.getResources().getColor(com.gartetor.R.color.color_666666));
            Glide.with(context).clear(TaskGridHolder.getLogoView(holder));
            TaskGridHolder.getLogoView(holder).setImageResource(item.getIcon());
        }

        // The handler reports the position passed to this bind, not one looked up when the click
        // happens.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    listener.onItemClick(position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Compares the item's title against each ToolType constant name in turn, and the first match
     * decides the caption and icon. For example, a title equal to ToolType.cx_camera.name() gets
     * the take-picture caption and the camera icon. A title that matches none leaves the icon at
     * the default cover set by bindGridTask and leaves the title text untouched.
     */
    public final void bindToolItem(TaskItem item, TaskGridHolder holder) {
        TaskGridHolder.getTitleView(holder).setTextColor(context.getResources().getColor(com.gartetor.R.color.color_666666));
        if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_camera.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.attach_take_pic));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_task_phote);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_image.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.attach_picture));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_choose_photo);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_cloud.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.attach_yun_pan));
            // The cloud icon is set directly on the view instead of through loadIcon.
            TaskGridHolder.getLogoView(holder).setImageResource( R.drawable.ic_course_task_cloud);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_video.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.course_video));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_video);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_subscribe.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.course_task_subscribe));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_task_subscribe);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_note.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.course_task_note));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_task_note);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_copy_link.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.course_task_link));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_task_link);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_chapter.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.course_task_chapter));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_task_chapter);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_clazz_notice.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.course_task_notice));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_task_notice);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_course_resource.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.attach_datum));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_task_resource);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_class_discuss.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.attach_discuss_mission));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_task_topic_discuss);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_discuss.name())) {
            TaskGridHolder.getTitleView(holder).setText(context.getResources().getString(R.string.course_task_discuss));
            loadIcon(TaskGridHolder.getLogoView(holder), R.drawable.ic_course_task_discuss);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_web.name()) || StringUtils3.isEqual(item.getTitle(), ToolType.cx_custom_option.name())) {
            Locale locale = LanguageUtils.getSavedLocale(context);
            // Only the language code is compared, so any regional English locale, such as en-GB
            // with language "en", counts as English.
            boolean isEnglish = Objects.equals(Locale.ENGLISH.getLanguage(), locale.getLanguage());
            TaskGridHolder.getTitleView(holder).setText(isEnglish ? item.getInfo().getEnTitle() : item.getInfo().getTitle());
            // A positive icon resource id takes priority. Otherwise the logo URL for the chosen
            // language is passed to ImageLoader2 together with the default cover drawable.
            if (item.getIcon() > 0) {
                TaskGridHolder.getLogoView(holder).setImageResource(item.getIcon());
            } else {
                ImageLoader2.loadImage(context, isEnglish ? item.getInfo().getEnLogo() : item.getInfo().getLogo(), TaskGridHolder.getLogoView(holder), com.gartetor.R.drawable.default_cover_bg);
            }
        }
    }

    /**
     * First-level labels (ITEM_LABEL_1) get a right icon and a hidden divider. All other label
     * types hide the icon and show the divider. Each branch sets visibility on both views because
     * holders are recycled.
     */
    public final void bindLabelItem(LabelHolder holder, TaskItem item) {
        LabelHolder.getTitleView(holder).setText(item.getTitle());
        LabelHolder.getTitleView(holder).setTextColor(context.getResources().getColor(R.color.color_333333));
        if (item.getType() == TaskItem.ItemType.ITEM_LABEL_1.ordinal()) {
            // The icon is hidden only when info is present and its show value is 0. Missing info,
            // or any other show value, keeps the icon visible.
            if (item.getInfo() != null) {
                if (item.getInfo().getShow() == 0) {
                    LabelHolder.getRightIconView(holder).setVisibility(View.GONE);
                } else {
                    LabelHolder.getRightIconView(holder).setVisibility(View.VISIBLE);
                }
            } else {
                LabelHolder.getRightIconView(holder).setVisibility(View.VISIBLE);
            }
            if (item.getInfo() != null) {
                // Runs only when info exists, passing ic_course_mission_lib alongside the logo
                // URL.
                ImageLoader2.loadImage(context, item.getInfo().getLogo(), LabelHolder.getRightIconView(holder), R.drawable.ic_course_mission_lib);
            }
            LabelHolder.getDividerView(holder).setVisibility(View.GONE);
            // A fresh click handler is attached on every bind. The listener field is read at click
            // time, so a listener set after binding still receives label-icon clicks.
            LabelHolder.getRightIconView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onLabelIconClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            LabelHolder.getRightIconView(holder).setVisibility(View.GONE);
            LabelHolder.getDividerView(holder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The more row always shows the same localized text. A click is forwarded only if a listener
     * is set at the moment of the click.
     */
    public final void bindMoreItem(MoreHolder holder, TaskItem item) {
        MoreHolder.getMoreView(holder).setText(context.getResources().getString(R.string.forward_more));
        MoreHolder.getMoreView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onMoreClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Callbacks for the three clickable row kinds. onItemClick receives the position captured when
     * the grid cell was bound.
     */
    public interface OptionClickListener {
        void onMoreClick();

        void onItemClick(int pos);

        void onLabelIconClick();
    }

    /**
     * Caches the grid cell's title and logo views, looked up once when the holder is created.
     */
    public class TaskGridHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView logoView;

        public TaskGridHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            logoView = itemView.findViewById(R.id.iv_logo);
        }

        public static ImageView getLogoView(TaskGridHolder holder) {
            return holder.logoView;
        }

        public static TextView getTitleView(TaskGridHolder holder) {
            return holder.titleView;
        }
    }

    /**
     * Holds the label row views. bindLabelItem toggles the visibility of rightIcon and divider
     * according to the label level.
     */
    public class LabelHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView rightIcon;
        public View divider;

        public LabelHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            rightIcon = itemView.findViewById(R.id.tvRight);
            divider = itemView.findViewById(R.id.divider);
        }

        public static TextView getTitleView(LabelHolder holder) {
            return holder.titleView;
        }

        public static ImageView getRightIconView(LabelHolder holder) {
            return holder.rightIcon;
        }

        public static View getDividerView(LabelHolder holder) {
            return holder.divider;
        }
    }

    /**
     * Holds the single text view of the more row, which also serves as its click target.
     */
    public class MoreHolder extends RecyclerView.ViewHolder {
        public TextView moreView;

        public MoreHolder(View itemView) {
            super(itemView);
            moreView = itemView.findViewById(R.id.tvMore);
        }

        public static TextView getMoreView(MoreHolder holder) {
            return holder.moreView;
        }
    }
}
