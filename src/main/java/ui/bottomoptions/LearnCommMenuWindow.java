/*
 * Shows a full-screen popup with an optional title row, a cancel control and a list of Parcelable
 * entries; only LearnCommMenu entries are rendered, as a name with an icon loaded by Glide.
 * setupWindow builds the popup and adapter, and showAtBottom, showAtLocation and selectPosition
 * all depend on that build having happened. The window owns the items list and selectedPositions,
 * which the inner adapter reads through private getters. Clicking a LearnCommMenu row dismisses
 * the popup and, when a listener is set, updates the single selection if enabled and passes that
 * entry to LearnCommOptionsClickListener.onItemSelected.
 */
package ui.bottomoptions;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.group.bean.LearnCommMenu;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import insets.InsetsProvider;

public class LearnCommMenuWindow {

    private PopupWindow popupWindow;

    private View titleLayout;

    private TextView titleView;

    private SwipeRecyclerView optionsList;

    private LearnCommOptionsAdapter adapter;

    /**
     * setupWindow gives the adapter this same list object, so it is only cleared and refilled in
     * place to keep the two in step.
     */
    private List<Parcelable> items = new ArrayList<>();

    /**
     * When true and an options click listener is set, a row click makes that row the only selected
     * position.
     */
    private boolean focusable = false;//是否单选

    /**
     * Positions mapped to true are drawn in elnoren_blue at the next bind; while it is empty, rows
     * keep color_333333.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    private LearnCommOptionsClickListener optionsClickListener;

    private LearnCommSideClickListener itemClickListener;

    private Context context;

    public void show(Context context, List<Parcelable> items) {
        // Only this overload stores the context. Showing through the four-argument overload
        // leaves it null.
        this.context = context;
        show(context, items,  null,false);
    }

    /**
     * A null list builds nothing and leaves any earlier popup as it was. Building does not display
     * the window; showAtBottom or showAtLocation must follow.
     */
    public void show(Context context, List<Parcelable> items, String title, boolean focusable) {
        if (items != null) {
            setupWindow(context, items, title, focusable);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Accepts BottomItem values, but onBindViewHolder renders only LearnCommMenu entries. Rows of
     * any other type are left blank.
     */
    public void setItems(List<BottomItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setBackgroundResource(Context context, int resId) {
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }
    }

    /**
     * Clears any earlier selection first, so only this position is highlighted. The adapter
     * created by setupWindow must already exist.
     */
    public void selectPosition(int position) {
        selectedPositions.clear();
        selectedPositions.put(position, true);
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(LearnCommSideClickListener optionsClickedListener) {
        this.itemClickListener = optionsClickedListener;
    }

    public void setOptionsClickListener(LearnCommOptionsClickListener optionsClickedListener) {
        this.optionsClickListener = optionsClickedListener;
    }

    /**
     * Rebinds all rows after showing, so the current selection colors are drawn.
     */
    public void showAtBottom(View parent) {
        this.popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        adapter.notifyDataSetChanged();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        this.popupWindow.showAtLocation(parent, gravity, x, y);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call replaces the items and creates a new layout, popup and adapter; the listener
     * fields and selectedPositions carry over, but a background set on an earlier popup does not.
     */
    public void setupWindow(Context context, List<Parcelable> items, String title, boolean focusable) {
        this.focusable = focusable;
        this.items.clear();
        this.items.addAll(items);
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_options_window_viewnew, null);
        View menu = view.findViewById(R.id.menu);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On API levels above 29, with a context that supplies insets and a lifecycle, the bottom
        // padding is always the original plus the latest inset, for example 24 + 48 = 72, and
        // never accumulates across updates because bottomOld is read once.
        if (Build.VERSION.SDK_INT > 29 && context instanceof InsetsProvider && context instanceof LifecycleOwner) {
            final int bottomOld = menu.getPaddingBottom();
            Observer<InsetsProvider.Insets2> observer = new Observer<InsetsProvider.Insets2>() {
                @Override
                public void onChanged(@Nullable InsetsProvider.Insets2 insets2) {
                    menu.setPadding(menu.getPaddingLeft(), menu.getPaddingTop(), menu.getPaddingRight(), bottomOld + insets2.rect.bottom);
                }
            };
            ((InsetsProvider) context).getInsetsLiveData().observe((LifecycleOwner) context, observer);
            // Lets the popup extend past the screen bounds into the system bar area, which the
            // added padding offsets.
            popupWindow.setClippingEnabled(false);
            // Removing the observer on dismiss stops this build's observer from adjusting the menu
            // after the popup closes.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((InsetsProvider) context).getInsetsLiveData().removeObserver(observer);
                }
            });
        }
        optionsList = (SwipeRecyclerView) view.findViewById(R.id.rv_options);
        titleLayout = view.findViewById(R.id.ll_title);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        // When StringUtils3.isEmpty reports the title empty, the whole title row is hidden.
        if (StringUtils3.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // Dismisses before calling onCancel; a click on rlpop below follows the same path.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                if (optionsClickListener != null) {
                    optionsClickListener.onCancel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rlpop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                if (optionsClickListener != null) {
                    optionsClickListener.onCancel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        optionsList.setLayoutManager(new LinearLayoutManager(context));
        // Passing this.items, not the argument, keeps the adapter bound to the list that setItems
        // refills.
        adapter = new LearnCommOptionsAdapter(context, this.items);
        optionsList.setAdapter(adapter);
    }

    /**
     * Binds list entries to LearnCommItemHolder rows, reading the selection and listener from the
     * enclosing window at bind and click time.
     */
    private final class LearnCommOptionsAdapter extends RecyclerView.Adapter {

        List<Parcelable> items;

        Context context;

        public LearnCommOptionsAdapter(Context context, List<Parcelable> items) {
            this.items = items;
            this.context = context;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Only LearnCommMenu entries get a title, icon and click handler; any other entry goes
            // to the final branch.
            Parcelable object = getItems().get(position);
            if (object instanceof LearnCommMenu){
                final LearnCommMenu menu = (LearnCommMenu) object;
                if (holder instanceof LearnCommItemHolder) {
                    LearnCommItemHolder itemHolder = (LearnCommItemHolder) holder;
                    itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_333333));
                    itemHolder.titleView.setText(menu.getShowName());
                    // With an empty logo URL, nothing is loaded and the icon is cleared.
                    if(!TextUtils.isEmpty(menu.getLogoUrl())){
                        Glide.with(context).asBitmap().load(menu.getLogoUrl()).into(itemHolder.leftIconView);
                    } else {
                        Glide.with(context).clear(itemHolder.leftIconView);
                    }
                    // There is no custom select color here. The selected row is always
                    // elnoren_blue and all others are color_333333, once any selection exists.
                    if (getSelectedPositions().size() > 0) {
                        if (getSelectedPositions().get(position)) {
                            itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
                        } else {
                            itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_333333));
                        }
                    }
                    // Unlike BottomOptionsWindow, there is no auto-dismiss switch: a click always
                    // dismisses first. With a listener set, the bind-time position becomes the
                    // sole selection when focusable, and the menu entry is passed on. Without a
                    // listener nothing is recorded.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getPopupWindow().dismiss();
                            if (getOptionsClickListener() != null) {
                                if (isFocusable()) {
                                    getSelectedPositions().clear();
                                    getSelectedPositions().put(position, true);//单选
                                }
                                getOptionsClickListener().onItemSelected((Parcelable) menu);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (holder instanceof LearnCommItemHolder) {
                ((LearnCommItemHolder) holder).titleView.setText(null);
                // A recycled holder can still carry an earlier menu's title and click handler, so
                // both are cleared for entries that are not LearnCommMenu.
                holder.itemView.setOnClickListener(null);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.option_window_item_viewnew, null);
            return new LearnCommItemHolder(view);
        }
    }

    private class LearnCommItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ImageView leftIconView;

        public LearnCommItemHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.leftIconView = itemView.findViewById(R.id.tv_left);
        }
    }

    /**
     * onCancel comes from the cancel control or rlpop; onItemSelected receives the clicked
     * LearnCommMenu as a Parcelable.
     */
    public static interface LearnCommOptionsClickListener {
        void onCancel();

        void onItemSelected(Parcelable item);
    }


    public static interface LearnCommSideClickListener {
        void onLeftClick(String title, int resId);

        void onRightClick(String title, int resId);
    }

    /**
     * Private accessors that the inner adapter uses to read the window's current state at bind and
     * click time.
     */
    private PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private LearnCommOptionsClickListener getOptionsClickListener() {
        return optionsClickListener;
    }

    private List<Parcelable> getItems() {
        return this.items;
    }

    private Context getContext() {
        return this.context;
    }

    private SparseBooleanArray getSelectedPositions() {
        return selectedPositions;
    }

    private boolean isFocusable() {
        return focusable;
    }
}
