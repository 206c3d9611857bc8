/*
 * Shows options as an icon-and-label grid in a full-screen PopupWindow and returns the tapped
 * BottomItem through GridSelectionListener. The methods showGrid, show, showTitled and
 * showDismissable only build the window, copying items into the shared items list and choosing at
 * most five columns; showAtBottom or showAtLocation then displays it. A tap on cancel or on the
 * view with id rlpop dismisses the window and reports onCancel. In single-choice mode a cell tap
 * records its position in selectedPositions and redraws the grid with that cell highlighted. On
 * API 30 and above the menu's bottom padding follows live insets from the hosting context.
 */
package app.imageedit.options;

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

import com.elnoren.imageeditlibrary.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util4.CommonUtils2;
import insets.InsetsProvider;

public class GridOptionsWindow {
    public PopupWindow window;
    public SwipeRecyclerView optionsList;
    public GridItemAdapter adapter;
    public GridSelectionListener selectionListener;
    public GridClickListener itemListener;
    /**
     * One list instance for the object's lifetime. buildWindow and setItems refill it in place,
     * and the adapter reads this same list.
     */
    public List<BottomItem> items = new ArrayList<>();
    public boolean singleChoice = false;
    /**
     * Positions mapped to true get the blue title color. While it is empty, cells keep their own
     * or the default color.
     */
    public SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * Read at each cell tap, so a change made after building applies to the next tap.
     */
    public boolean dismissOnClick = true;

    public interface GridClickListener {
        void onLeftClick(String category, int imageId);

        void onRightClick(String category, int imageId);
    }

    public interface GridSelectionListener {
        void onItemSelected(BottomItem category);
        void onCancel();
    }

    public GridOptionsWindow() {

    }

    /**
     * Builds a grid from ready-made items and is skipped when CommonUtils2 reports the list empty.
     * Columns are the item count capped at 5: 3 items give 3 columns, and 8 items give 5 columns
     * over 2 rows.
     */
    public void showGrid(Context context, List<BottomItem> items) {
        if (!CommonUtils2.anyCollectionEmpty(items)) {
            buildWindow(context, items, "", false, items.size() < 5 ? items.size() : 5);
        }
    }

    public void show(Context context, List<String> categories, String windowTitle) {
        showTitled(context, categories, windowTitle, false);
    }

    /**
     * Wraps each string in a BottomItem that has only a title. A null list is ignored, but an
     * empty list still builds, with a column count of 0.
     */
    public void showTitled(Context context, List<String> categories, String windowTitle, boolean singleChoice) {
        if (categories != null) {
            List<BottomItem> items = new ArrayList<>();
            for (String category : categories) {
                BottomItem item = new BottomItem();
                item.setTitle(category);
                items.add(item);
            }
            buildWindow(context, items, windowTitle, singleChoice, items.size() < 5 ? items.size() : 5);
        }
    }

    /**
     * Builds an untitled grid with the chosen selection mode.
     */
    public void showDismissable(Context context, List<String> categories, boolean singleChoice) {
        showTitled(context, categories, null, singleChoice);
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    public boolean isDismissable() {
        return dismissOnClick;
    }

    public boolean isShowing() {
        // Needs a window from buildWindow, because window stays null until the first build.
        return window.isShowing();
    }

    /**
     * Refills the shared list in place so an adapter that is already built sees the new cells;
     * null input is ignored.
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

    public void setDismissOnClick(boolean dismiss) {
        this.dismissOnClick = dismiss;
    }

    /**
     * Affects only the current window; the next buildWindow replaces it with a new window that has
     * the empty default background.
     */
    public void setBackgroundResource(Context context, int backgroundResId) {
        if (window != null) {
            window.setBackgroundDrawable(context.getResources().getDrawable(backgroundResId));
        }
    }

    /**
     * Makes position the only highlighted cell and redraws, whatever singleChoice is set to. It
     * needs adapter, so buildWindow must have run.
     */
    public void selectPosition(int position) {
        selectedPositions.clear();
        selectedPositions.put(position, true);
        adapter.notifyDataSetChanged();
    }

    public void setItemListener(GridClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSelectionListener(GridSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Refreshes after showing so cells bind with the current items and selection.
     */
    public void showAtBottom(View parent) {
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        adapter.notifyDataSetChanged();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call creates a new window and adapter. Listeners and flags on this object carry over,
     * but settings applied to the old window do not.
     */
    public void buildWindow(final Context context, List<BottomItem> items, String windowTitle,
                             boolean singleChoice, int columnCount) {
        this.singleChoice = singleChoice;
        if (this.items.size() > 0) {
            this.items.clear();
        }
        this.items.addAll(items);
        View panelView = LayoutInflater.from(context).inflate(R.layout.image_edit_grid_options_panel_view, null);
        final View menuView = panelView.findViewById(R.id.menu);
        window = new PopupWindow(panelView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // Android 11 及以上为底部导航栏留出间距
        if (Build.VERSION.SDK_INT > 29) {
            if (context instanceof InsetsProvider && context instanceof LifecycleOwner) {

                // Captured once so each update sets the padding to the base value plus the current
                // inset without adding up; for example, a base of 16 px with an inset of 48 gives
                // 64.
                int originPadding = menuView.getPaddingBottom();
                Observer<InsetsProvider.Insets2> insetsObserver = new Observer<InsetsProvider.Insets2>() {
                    @Override
                    public void onChanged(@Nullable InsetsProvider.Insets2 insets) {
                        menuView.setPadding(menuView.getPaddingLeft(),
                                menuView.getPaddingTop(),
                                menuView.getPaddingRight(),
                                originPadding + insets.rect.bottom);
                    }
                };
                ((InsetsProvider) context).getInsetsLiveData()
                        .observe((LifecycleOwner) context, insetsObserver);
                // Lets the window extend past the screen bounds so the padded menu reaches the
                // bottom edge.
                window.setClippingEnabled(false);
                // Removes the insets observer when the window closes; it is installed only when
                // the observer was registered.
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ((InsetsProvider) context).getInsetsLiveData()
                                .removeObserver(insetsObserver);
                    }
                });
            }
        }
        optionsList = panelView.findViewById(R.id.rv_options);
        View cancelBtn = panelView.findViewById(R.id.tv_cancel);
        // The window is dismissed before onCancel runs; the view with id rlpop below does the
        // same.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if (selectionListener != null) {
                    selectionListener.onCancel();
                }
            }
        });
        panelView.findViewById(R.id.rlpop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if (selectionListener != null) {
                    selectionListener.onCancel();
                }
            }
        });
        // GridLayoutManager needs a span count of at least 1, so 0 from an empty list becomes 5;
        // any other value is used as given.
        optionsList.setLayoutManager(new GridLayoutManager(context, columnCount == 0 ? 5 : columnCount));
        // The adapter gets this.items, the same list that setItems refills.
        adapter = new GridItemAdapter(context, this.items);
        optionsList.setAdapter(adapter);
    }

    /**
     * Binds each BottomItem to a cell with an icon and a title colored by the item, the default or
     * the selection. Cells are read from the outer items list, which is the instance the adapter
     * was built with.
     */
    public final class GridItemAdapter extends RecyclerView.Adapter {

        public List<BottomItem> items;
        public Context context;

        public GridItemAdapter(Context context, List<BottomItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final BottomItem item = GridOptionsWindow.this.items.get(position);
            if (holder instanceof GridItemHolder) {
                GridItemHolder itemHolder = (GridItemHolder) holder;
                // A text color of -1 means unset and falls back to the 333333 color resource.
                if (item.getTextColor() != -1) {
                    itemHolder.titleView.setTextColor(item.getTextColor());
                } else {
                    itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.image_edit_color_333333));
                }
                itemHolder.titleView.setText(item.getTitle());
                // Once anything is selected, the selection color overrides any custom color. With
                // {0: true}, cell 0 is blue and every other cell uses the default color.
                if (selectedPositions.size() > 0) {
                    if (selectedPositions.get(position)) {
                        itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.image_edit_elnoren_blue));
                    } else {
                        itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.image_edit_color_333333));
                    }
                }
                // Set on every bind so a recycled cell never keeps another item's icon.
                itemHolder.iconView.setImageResource(item.getIcon());
                // position is captured at bind time. The window is dismissed before the callback,
                // and the listener receives the whole BottomItem, so it can read the icon as well
                // as the title. A selection is stored only when a listener is set.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dismissOnClick) {
                            window.dismiss();
                        }
                        if (selectionListener != null) {
                            // Selection is stored and the grid refreshed before the callback.
                            if (singleChoice) {
                                selectedPositions.clear();
                                selectedPositions.put(position, true);
                                notifyDataSetChanged();
                            }
                            selectionListener.onItemSelected(item);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.image_edit_option_grid_item_view, null);
            return new GridItemHolder(v);
        }
    }

    /**
     * Caches the title text and the icon image of one grid cell.
     */
    public class GridItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public GridItemHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
            iconView = v.findViewById(R.id.iv_logo);
        }
    }

}
