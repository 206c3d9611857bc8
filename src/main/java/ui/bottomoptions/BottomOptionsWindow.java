/*
 * Shows a full-screen popup with an optional title row, a cancel control and a vertical list of
 * option rows built from BottomItem values. Callers first build it through show or setupWindow,
 * then display it with showAtBottom or showAtLocation. Those display methods, and selectPosition,
 * use the popupWindow and adapter that only setupWindow creates. The window owns the items list
 * and the selectedPositions set, and the inner adapter reads both, along with the listeners and
 * select color, through private getters each time it binds or handles a click. Row clicks go to
 * BottomOptionsClickListener, and also to BottomOptionsSelectListener when the listener implements
 * it, while icon clicks go to BottomSideClickListener.
 */
package ui.bottomoptions;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import insets.InsetsProvider;

public class BottomOptionsWindow {

    private PopupWindow popupWindow;

    private View titleLayout;

    private TextView titleView;

    private SwipeRecyclerView optionsList;

    private BottomOptionsAdapter adapter;

    /**
     * setupWindow hands this same list object to the adapter, so it is only cleared and refilled
     * in place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<BottomItem> items = new ArrayList<>();

    /**
     * When true and an options click listener is set, a row click makes that row the sole entry in
     * selectedPositions.
     */
    private boolean focusable = false;//是否单选

    /**
     * Positions mapped to true are drawn in the select color. While the array is empty no row is
     * recoloured; once any entry exists, every unselected row is reset to color_333333.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    private BottomOptionsClickListener optionsClickListener;

    private BottomSideClickListener itemClickListener;

    /**
     * Applies only to row clicks: when true the popup is dismissed before the listener runs. The
     * cancel control and rlpop dismiss regardless of this flag.
     */
    private boolean autoDismiss = true;

    /**
     * -1 means no custom highlight color, so the selected row falls back to elnoren_blue.
     */
    private int selectColor = -1;

    public void show(Context context, List<String> options) {
        show(context, options, null);
    }

    public void show(Context context, List<String> options, String title) {
        show(context, options, title, false);
    }

    /**
     * Wraps each string in a BottomItem with only its title set, then builds the window. A null
     * list builds nothing, leaving any earlier popup in place. Building does not display anything;
     * showAtBottom or showAtLocation must follow.
     */
    public void show(Context context, List<String> options, String title, boolean focusable) {
        if (options != null) {
            List<BottomItem> items = new ArrayList<>();
            for (String text : options) {
                BottomItem item = new BottomItem();
                item.setTitle(text);
                items.add(item);
            }
            setupWindow(context, items, title, focusable);
        }
    }

    /**
     * Same as show without a title; focusable turns on single selection when rows are clicked.
     */
    public void showFocusable(Context context, List<String> options, boolean focusable) {
        show(context, options, null, focusable);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Copies into the shared list instead of replacing it, so the adapter sees the new rows after
     * the refresh. A null argument leaves the current items untouched.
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

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setBackgroundResource(Context context, int resId) {
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }
    }

    /**
     * Replaces any earlier selection: after rows 0 and 1 were selected, selectPosition(2) leaves
     * only row 2 marked. The adapter from setupWindow must already exist.
     */
    public void selectPosition(int position) {
        selectedPositions.clear();
        selectedPositions.put(position, true);
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(BottomSideClickListener optionsClickedListener) {
        this.itemClickListener = optionsClickedListener;
    }

    public void setOptionsClickListener(BottomOptionsClickListener optionsClickedListener) {
        this.optionsClickListener = optionsClickedListener;
    }

    /**
     * No refresh happens here, so the new color shows only at the next bind, such as the one
     * triggered by showAtBottom or selectPosition.
     */
    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    /**
     * Rebinds all rows after showing, so selection, select color and item changes made since setup
     * are drawn.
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
     * Each call replaces the items and creates a new layout, popup and adapter, so a background
     * set on an earlier popup does not carry over, while the listener fields, autoDismiss and
     * selectedPositions do.
     */
    public void setupWindow(Context context, List<BottomItem> items, String title, boolean focusable) {
        this.focusable = focusable;
        this.items.clear();
        this.items.addAll(items);
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_options_window_view, null);
        View menu = view.findViewById(R.id.menu);
        // MATCH_PARENT in both directions makes the popup cover its parent window; the final true
        // makes it focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On API levels above 29, when the context supplies both insets and a lifecycle, the
        // menu's bottom padding follows the inset bottom. bottomOld is read once, so with original
        // padding 16 an inset of 48 gives 64, and a later inset of 0 returns it to 16 rather than
        // adding up.
        if (Build.VERSION.SDK_INT > 29 && context instanceof InsetsProvider && context instanceof LifecycleOwner) {
            final int bottomOld = menu.getPaddingBottom();
            Observer<InsetsProvider.Insets2> observer = new Observer<InsetsProvider.Insets2>() {
                @Override
                public void onChanged(@Nullable InsetsProvider.Insets2 insets2) {
                    menu.setPadding(menu.getPaddingLeft(), menu.getPaddingTop(), menu.getPaddingRight(), bottomOld + insets2.rect.bottom);
                }
            };
            ((InsetsProvider) context).getInsetsLiveData().observe((LifecycleOwner) context, observer);
            // Lets the popup extend past the screen bounds into the system bar area, where the
            // added bottom padding keeps the menu content clear.
            popupWindow.setClippingEnabled(false);
            // Each build registers a fresh observer, and removing it on dismiss stops it from
            // updating this menu's padding after the popup closes.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((InsetsProvider) context).getInsetsLiveData().removeObserver(observer);
                }
            });
        }
        titleLayout = view.findViewById(R.id.ll_title);
        optionsList = (SwipeRecyclerView) view.findViewById(R.id.rv_options);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        // When StringUtils3.isEmpty reports the title empty, the whole title row is hidden rather
        // than shown blank.
        if (StringUtils3.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // Dismisses first and only then reports onCancel, so the listener runs with the popup
        // already closed.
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
        // A click on rlpop takes the same dismiss-then-onCancel path as the cancel control.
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
        // The adapter receives this.items, not the items argument, so later in-place changes from
        // setItems reach it.
        adapter = new BottomOptionsAdapter(context, this.items);
        optionsList.setAdapter(adapter);
    }

    /**
     * Binds each BottomItem to a BottomOptionHolder, reading selection, select color and listeners
     * from the enclosing window at bind and click time, not at construction.
     */
    private final class BottomOptionsAdapter extends RecyclerView.Adapter {

        List<BottomItem> items;

        Context context;

        public BottomOptionsAdapter(Context context, List<BottomItem> items) {
            this.items = items;
            this.context = context;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final BottomItem item = getItems().get(position);
            if (holder instanceof BottomOptionHolder) {
                BottomOptionHolder optionHolder = (BottomOptionHolder) holder;
                // A value of -1 for textColor, left or right means "not set"; an unset textColor
                // falls back to color_333333.
                if (item.getTextColor() != -1) {
                    optionHolder.titleView.setTextColor(item.getTextColor());
                } else {
                    optionHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_333333));
                }

                optionHolder.titleView.setText(item.getTitle());
                if (item.getLeft() != -1) {
                    optionHolder.leftView.setCompoundDrawablesWithIntrinsicBounds(item.getLeft(), 0, 0, 0);
                    optionHolder.leftView.setVisibility(View.VISIBLE);
                } else {
                    optionHolder.leftView.setVisibility(View.GONE);
                }

                if (item.getRight() != -1) {
                    optionHolder.rightView.setCompoundDrawablesWithIntrinsicBounds(item.getRight(), 0, 0, 0);
                    optionHolder.rightView.setVisibility(View.VISIBLE);
                } else {
                    optionHolder.rightView.setVisibility(View.GONE);
                }

                // When exactly one side has an icon, the empty side gets the same drawable but is
                // made INVISIBLE, so it keeps layout space matching the visible side. Example:
                // left set to a drawable id and right -1 puts that drawable on both, with the
                // right one hidden. Equal values, including both -1, skip this step.
                if (item.getLeft() != item.getRight()) {
                    if (item.getLeft() == -1) {
                        optionHolder.leftView.setCompoundDrawablesWithIntrinsicBounds(item.getRight(), 0, 0, 0);
                        optionHolder.leftView.setVisibility(View.INVISIBLE);
                    } else if (item.getRight() == -1) {
                        optionHolder.rightView.setCompoundDrawablesWithIntrinsicBounds(item.getLeft(), 0, 0, 0);
                        optionHolder.rightView.setVisibility(View.INVISIBLE);
                    }
                }

                // Selection colors override the text color chosen above, but only once any
                // selection exists; before that, each item's own color stands.
                if (getSelectedPositions().size() > 0) {
                    if (getSelectedPositions().get(position)) {
                        if (getSelectColor() == -1) {
                            optionHolder.titleView.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
                        } else {
                            optionHolder.titleView.setTextColor(getSelectColor());
                        }
                    } else {
                        optionHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_333333));
                    }
                }

                optionHolder.leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (getItemClickListener() != null) {
                            getItemClickListener().onLeftClick(item.getTitle(), item.getLeft());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                optionHolder.rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (getItemClickListener() != null) {
                            getItemClickListener().onRightClick(item.getTitle(), item.getRight());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });


                // position is the one captured at bind time. On click the order is: optional
                // dismiss, then, only when a listener is set, the single-select update,
                // onTitleClick, and onItemSelected for a BottomOptionsSelectListener. Without a
                // listener the selection is not recorded, and a recorded one is drawn only at the
                // next bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (isAutoDismiss()) {
                            getPopupWindow().dismiss();
                        }
                        if (getOptionsClickListener() != null) {
                            if (isFocusable()) {
                                getSelectedPositions().clear();
                                getSelectedPositions().put(position, true);//单选
                            }
                            getOptionsClickListener().onTitleClick(item.getTitle());
                            if (getOptionsClickListener() instanceof BottomOptionsSelectListener) {
                                ((BottomOptionsSelectListener) getOptionsClickListener()).onItemSelected(item);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.option_window_item_view, null);
            return new BottomOptionHolder(view);
        }
    }

    private class BottomOptionHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView leftView;

        TextView rightView;

        public BottomOptionHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.leftView = itemView.findViewById(R.id.tv_left);
            this.rightView = itemView.findViewById(R.id.tv_right);
        }
    }

    /**
     * onCancel comes from the cancel control or rlpop; onTitleClick receives the clicked row's
     * title.
     */
    public static interface BottomOptionsClickListener {
        void onCancel();

        void onTitleClick(String title);
    }

    /**
     * Implementing this also delivers the clicked BottomItem, right after onTitleClick.
     */
    public static interface BottomOptionsSelectListener extends BottomOptionsClickListener {
        void onItemSelected(BottomItem item);
    }

    /**
     * Receives clicks on a row's left or right icon, with the row title and that side's drawable
     * id.
     */
    public static interface BottomSideClickListener {
        void onLeftClick(String title, int resId);

        void onRightClick(String title, int resId);
    }

    /**
     * Private accessors that the inner adapter uses to read the window's current state when it
     * binds rows and handles clicks.
     */
    private PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private BottomOptionsClickListener getOptionsClickListener() {
        return optionsClickListener;
    }

    private List<BottomItem> getItems() {
        return this.items;
    }

    private SparseBooleanArray getSelectedPositions() {
        return selectedPositions;
    }

    private int getSelectColor() {
        return selectColor;
    }

    private BottomSideClickListener getItemClickListener() {
        return itemClickListener;
    }

    private boolean isFocusable() {
        return focusable;
    }
}
