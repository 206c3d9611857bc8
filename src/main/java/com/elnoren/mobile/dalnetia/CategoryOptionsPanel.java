/*
 * Shows category options as a four-column grid inside a full-width PopupWindow, placed against an
 * anchor view by PopupPositioner, and reports taps through OnItemOperateListener. Each show call
 * builds a new root view, grid, adapter and popup and replaces the stored popupWindow. hidePanel,
 * isShowing and the click handlers therefore act on the most recent popup. The cloud type given to
 * the constructor is passed on to OptionsAdapter and decides both the span layout and whether
 * options get icons. Every dismissal of a popup created by show reaches onDismiss, and from there
 * the optional OnWindowDismissListener.
 */
package com.elnoren.mobile.dalnetia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.CommonUtils2;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CategoryOption;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;

import popup.PopupPositioner;
import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class CategoryOptionsPanel implements View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * Stays null until the first show call with at least one option; hidePanel and isShowing guard
     * against that.
     */
    public PopupWindow popupWindow;
    public OnWindowDismissListener windowDismissListener;
    public OnItemOperateListener onItemOperateListener;
    /**
     * Compared against CLOUD_TYPE ordinals, so it holds an enum position rather than an enum
     * value.
     */
    public int yunPanType;

    /**
     * Receives the tapped option's title together with the adapter that showed it.
     */
    public interface OnItemOperateListener {
        void onItemOperate(String option, OptionsAdapter adapter);
    }


    public interface OnWindowDismissListener {
        void onWindowDismiss();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Dismisses only when a popup exists and is showing, so calling it before show or repeatedly
     * does nothing.
     */
    public void hidePanel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * The type is fixed for the panel's lifetime and is handed to every adapter that show creates.
     */
    public CategoryOptionsPanel(int yunPanType) {
        this.yunPanType = yunPanType;
    }

    public void setOnItemOperateListener(OnItemOperateListener onItemOperateListener) {
        this.onItemOperateListener = onItemOperateListener;
    }

    public void setWindowDismissListener(OnWindowDismissListener windowDismissListener) {
        this.windowDismissListener = windowDismissListener;
    }

    public void show(Activity activity,
                     View anchor,
                     ArrayList<CategoryOption> options,
                     String selectedItem) {
        // A null or empty list returns before anything is built, so any earlier popup and the
        // stored field stay as they were.
        if (options == null || options.isEmpty()) {
            return;
        }
        View rootView = LayoutInflater.from(activity).inflate(R.layout.pw_category_options_panel, null);
        // Taps on the root that no grid item consumes dismiss the popup. The listener reads the
        // field at click time, so it dismisses whichever popup is current.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        SwipeRecyclerView recyclerView = rootView.findViewById(R.id.gv_panel);
        // Four spans per row, and most items take one span each.
        GridLayoutManager manager = new GridLayoutManager(activity, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For the two personal-cloud types, positions 4 and 13 take all four spans and so
                // fill a row alone. For example, items 0–3 fill row one, item 4 sits alone on row
                // two, items 5–8 form row three, and item 13 is alone on row five. Every other
                // type keeps each item at one span.
                if (yunPanType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal() || yunPanType == CloudFragment.CLOUD_TYPE.TYPE_MIRROR_PERSONAL_CLOUD.ordinal()) {
                    if (position == 4 || position == 13) {
                        return 4;
                    }
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        // The adapter is created per show call, so the selected item and options are those of this
        // call.
        OptionsAdapter adapter = new OptionsAdapter(activity, selectedItem, options, yunPanType);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks the option up by position in the adapter. Nothing is reported when no
                // listener is set or when the title fails the isNotBlank check.
                CategoryOption option = adapter.getItem(position);
                if (onItemOperateListener != null && CommonUtils2.isNotBlank(option.getTitle())) {
                    onItemOperateListener.onItemOperate(option.getTitle(), adapter);
                }
            }
        });
        // The adapter is attached after the click listener, so taps are handled from the first
        // bind.
        recyclerView.setAdapter(adapter);
        // Full-width, content-height and focusable, so the popup takes touches and key events
        // while it is shown.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // parseColor reads this as ARGB with alpha 0x66, which is about 40% opaque black behind
        // the grid.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        popupWindow.setOutsideTouchable(true);
        // Routes every dismissal of this popup to onDismiss below.
        popupWindow.setOnDismissListener(this);
        // Placement relative to the anchor is left entirely to PopupPositioner.
        PopupPositioner.position(popupWindow, anchor);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the btn_dismiss id dismisses, and show must already have created popupWindow before
        // such a click arrives.
        if (v.getId() == R.id.btn_dismiss) {
            popupWindow.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDismiss() {
        // The dismiss listener is optional, and is skipped when unset.
        if (windowDismissListener != null) {
            windowDismissListener.onWindowDismiss();
        }
    }

    /**
     * A raw RecyclerView.Adapter with two view types. An option whose id is 100 gets a divider
     * holder with nothing bound. Any other option gets an OptionHolder showing its title and, for
     * the personal-cloud types, an icon.
     */
    public static class OptionsAdapter extends RecyclerView.Adapter {
        /**
         * The view-type codes. The divider code equals the divider option id only by value, since
         * getItemViewType returns this field, not the id.
         */
        public int itemViewType = 1;
        public int dividerViewType = 100;
        public String selectedItem;
        public ArrayList<CategoryOption> options;
        public LayoutInflater inflater;
        public Context context;
        public int yunPanType;

        /**
         * The inflater is taken once from the context and reused for every row.
         */
        public OptionsAdapter(Context context, String selectedItem, ArrayList<CategoryOption> options, int yunPanType) {
            this.selectedItem = selectedItem;
            this.options = options;
            this.context = context;
            this.yunPanType = yunPanType;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Expects a non-null list; show builds this adapter only after rejecting null or empty
            // lists.
            return options.size();
        }

        public class DividerHolder extends RecyclerView.ViewHolder {
            public DividerHolder(View convertView) {
                super(convertView);
            }
        }


        @Override
        public int getItemViewType(int position) {
            // Option id 100 selects the divider layout; every other id, including unknown ones, is
            // drawn as a regular option.
            if (getItem(position).getOptionId() == 100) {
                return dividerViewType;
            } else {
                return itemViewType;
            }
        }

        /**
         * Throws for an out-of-range position, as the list lookup does; callers pass positions
         * from the grid.
         */
        public final CategoryOption getItem(int position) {
            return options.get(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Divider holders fall through without binding, since nothing in them depends on the
            // option.
            if (holder instanceof OptionHolder) {
                bindItem((OptionHolder) holder, getItem(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any view type other than itemViewType, not only dividerViewType, gets the divider
            // layout.
            if (viewType == itemViewType) {
                // Inflated with a null parent, so the layout root's own params are not taken from
                // the grid.
                View convertView = inflater.inflate(R.layout.item_category_option, null);
                return new OptionHolder(convertView);
            } else {
                View convertView = inflater.inflate(R.layout.item_category_option_divider, null);
                return new DividerHolder(convertView);
            }
        }

        public final void bindItem(OptionHolder holder, CategoryOption item) {
            // For the personal-cloud types, the title is compared with each localized category
            // string in turn and the first match picks the icon; a title matching none hides the
            // icon. Titles must therefore match the current resources exactly. Other types hide
            // the icon and apply a background drawable to the title instead.
            if (yunPanType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal() || yunPanType == CloudFragment.CLOUD_TYPE.TYPE_MIRROR_PERSONAL_CLOUD.ordinal()) {
                holder.iconView.setVisibility(View.VISIBLE);
                if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_ppt))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_ppt);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_word))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_word);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_excel))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_excel);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_pdf))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_pdf);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_image))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_imgage);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_video))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_video);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_music))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_music);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_zip))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_zip);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_epub))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_epub);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_apk))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_apk);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_special))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_special);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_qikan))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_qikan);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_newspaper))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_newspaper);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_note))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_note);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_topic))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_topic);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_tiku))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_tiku);
                } else if (StringUtils3.isEqual(item.getTitle(), context.getString(R.string.cloud_category_other))) {
                    holder.iconView.setImageResource(R.drawable.ic_category_other);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.titleView.setBackgroundResource(R.drawable.bg_cccccc_circle_6_select_style);
            }
            // The title is set in both branches, after the icon has been chosen.
            holder.titleView.setText(item.getTitle());
        }

        /**
         * Static, so it needs no adapter instance; it looks up the title and icon views once, when
         * created.
         */
        public static class OptionHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView iconView;

            public OptionHolder(View convertView) {
                super(convertView);
                titleView = convertView.findViewById(R.id.tv_option);
                iconView = convertView.findViewById(R.id.iv_icon);
            }
        }
    }
}
