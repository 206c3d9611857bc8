/*
 * Shows a list of options as a five-column grid of icon-and-title cells in a full-screen
 * PopupWindow. A show overload copies the items into the shared items list. showPopup then
 * inflates the layout and builds the window and adapter without displaying them, so showAtBottom
 * or showAt must be called afterwards. Cell taps reach CancelableOptionsListener.onOptionSelected,
 * and taps on the tv_cancel or rlpop views reach onCancel. The adapter reads the same items list
 * and checkedPositions as the outer class, so setItems and selectPosition only have to notify it.
 */
package ui.bottomoptions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util4.CommonUtils2;
import insets.InsetsProvider;

public class GridOptionsPopup {
    /**
     * Cleared and refilled in place, never replaced, because the adapter holds this same list
     * object.
     */
    private List<BottomItem> items = new ArrayList<>();
    private PopupWindow popupWindow;
    private SwipeRecyclerView recyclerView;
    private GridOptionsAdapter adapter;
    /**
     * When true, tapping a cell marks it as the checked one; this is separate from the window's
     * own focus, which showPopup always turns on.
     */
    private boolean focusable = false;
    /**
     * Holds at most one true entry, because every write clears it first.
     */
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();
    private OptionsListener optionsListener;
    private CancelableOptionsListener cancelListener;
    private boolean autoDismiss = true;

    public GridOptionsPopup() {
    }

    public void show(Context context, List<BottomItem> items) {
        // A null or empty list builds nothing, so popupWindow keeps its earlier value, possibly
        // null.
        if (!CommonUtils2.anyCollectionEmpty(items)) {
            this.showPopup(context, items, "", false);
        }
    }

    public void show(Context context, List<String> items, String title) {
        this.show(context, items, title, false);
    }

    public void show(Context context, List<String> items, String title, boolean focusable) {
        // Each string becomes a BottomItem with only a title set; a null list leaves the popup
        // unbuilt.
        if (null != items) {
            List<BottomItem> itemList = new ArrayList<>();
            for (String item : items) {
                BottomItem bottomItem = new BottomItem();
                bottomItem.setTitle(item);
                itemList.add(bottomItem);
            }
            this.showPopup(context, itemList, title, focusable);
        }
    }

    public void show(Context context, List<String> items, boolean focusable) {
        this.show(context, items, null, focusable);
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
        return this.popupWindow != null && this.popupWindow.isShowing();
    }

    public void setItems(List<BottomItem> items) {
        // Null is ignored. Before the first showPopup the adapter is null, so the items are only
        // stored and appear once the adapter is created from this list.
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
        // Has an effect only after showPopup has created the window; it replaces the empty
        // BitmapDrawable set there.
        if (this.popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }
    }

    /**
     * Needs showPopup to have run first, because it notifies the adapter. Once a position is set,
     * that cell is drawn blue and every other cell takes the default color.
     */
    public void selectPosition(int position) {
        this.checkedPositions.clear();
        this.checkedPositions.put(position, true);
        this.adapter.notifyDataSetChanged();
    }

    public void setOptionsListener(OptionsListener onOptionsClickedListener) {
        this.optionsListener = onOptionsClickedListener;
    }

    public void setCancelListener(CancelableOptionsListener onOptionsClickedListener) {
        this.cancelListener = onOptionsClickedListener;
    }

    public void showAtBottom(View rootView) {
        // Needs a prior showPopup, since popupWindow and adapter are created there; the refresh
        // redraws the cells with the current items and checked position.
        this.popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        adapter.notifyDataSetChanged();
    }

    public void showAt(View rootView, int gravity, int x, int y) {
        this.popupWindow.showAtLocation(rootView, gravity, x, y);
        adapter.notifyDataSetChanged();
    }

    public void showPopup(Context context, List<BottomItem> items, String title, boolean focusable) {
        this.focusable = focusable;
        // The items are copied into the existing list rather than adopted, so the caller's list is
        // never modified here.
        this.items.clear();
        this.items.addAll(items);
        View rootView = LayoutInflater.from(context).inflate(R.layout.grid_options_panel_view, null);

        View menu = rootView.findViewById(R.id.menu);
        // The window fills the whole screen, so the rlpop view can receive taps around the menu.
        this.popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);


        // The inset padding applies only above Android 10 and only when the context can supply
        // insets as LiveData and also act as a lifecycle owner.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && context instanceof InsetsProvider && context instanceof LifecycleOwner) {
            // Pad the menu by the bottom window inset while the popup is shown
            int bottom = menu.getPaddingBottom();
            // The bottom padding was read once before the observer was created, so each change
            // sets the base plus the current inset instead of adding to the last result; e.g. 16
            // with an inset of 48 gives 64, and a later inset of 0 gives 16 again.
            Observer<InsetsProvider.Insets2> observer1 = new Observer<InsetsProvider.Insets2>() {
                @Override
                public void onChanged(@Nullable InsetsProvider.Insets2 insets) {
                    menu.setPadding(menu.getPaddingLeft(), menu.getPaddingTop(), menu.getPaddingRight(), bottom + insets.rect.bottom);
                }
            };
            ((InsetsProvider) context).getInsetsLiveData().observe((LifecycleOwner) context, observer1);
            // Without clipping the window may extend past the screen bounds into the system bar
            // area, which the extra padding then covers.
            this.popupWindow.setClippingEnabled(false);

            // Removing the observer on dismiss stops padding updates for a closed popup. This
            // dismiss listener exists only on this path.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((InsetsProvider) context).getInsetsLiveData().removeObserver(observer1);
                }
            });
        }

        recyclerView =  rootView.findViewById(R.id.rv_options);
        // The tv_cancel and rlpop views behave the same way: they dismiss first, then call
        // onCancel if a listener is set.
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        rootView.findViewById(R.id.rlpop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        // Five columns; e.g. 7 items form one row of 5 and one row of 2.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        // The adapter receives this.items itself, which keeps setItems and the adapter in step.
        adapter = new GridOptionsAdapter(context, this.items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Inner class so that binding and taps can read checkedPositions, focusable, autoDismiss, the
     * listeners and popupWindow of the enclosing popup.
     */
    public final class GridOptionsAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<BottomItem> items;

        public GridOptionsAdapter(Context context, List<BottomItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            BottomItem item = items.get(position);
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder vh = (ItemViewHolder) holder;
                // The item's own color is used unless it is -1, in which case the default color
                // applies.
                if (item.getTextColor() != -1) {
                    vh.titleView.setTextColor(item.getTextColor());
                } else {
                    vh.titleView.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
                vh.titleView.setText(item.getTitle());
                // Once any position is checked, the check state decides the color and overrides
                // item colors; e.g. with position 2 checked, position 0 turns default even if its
                // item set red.
                if (checkedPositions.size() > 0) {
                    if (checkedPositions.get(position)) {
                        vh.titleView.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
                    } else {
                        vh.titleView.setTextColor(context.getResources().getColor(R.color.color_333333));
                    }
                }
                vh.logoView.setImageResource(item.getIcon());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dismiss comes before the listener call, so with autoDismiss on the
                        // popup is already closing when onOptionSelected runs.
                        if (autoDismiss) {
                            popupWindow.dismiss();
                        }
                        // Without a cancelListener a tap only dismisses; no highlight is stored
                        // and no callback is made. The position is the one captured at bind time.
                        if (cancelListener != null) {
                            if (focusable) {
                                checkedPositions.clear();
                                checkedPositions.put(position, true);
                                notifyDataSetChanged();
                            }
                            cancelListener.onOptionSelected(item.getTitle());
                        }
                    }
                });
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The cell is inflated without a parent view.
            View v = inflater.inflate(R.layout.option_grid_item_view, null);
            return new ItemViewHolder(v);
        }
    }


    /**
     * Caches the title and icon views of one grid cell so binding does not look them up again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView logoView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            logoView = itemView.findViewById(R.id.iv_logo);
        }
    }

    public interface OptionsListener {
        void onItemClick(String option, int itemPosition);

        void onItemLongClick(String item, int itemPosition);
    }

    /**
     * onOptionSelected receives the tapped item's title, and onCancel is called from the tv_cancel
     * and rlpop views.
     */
    public interface CancelableOptionsListener {
        void onOptionSelected(String option);

        void onCancel();
    }
}
