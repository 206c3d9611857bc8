/*
 * Shows a list of text options in a full-screen PopupWindow and reports the user's choice through
 * listener callbacks. The methods show, showTitled, showList and showDismissable only build the
 * window; showAtBottom or showAtLocation must then be called to display it. Building copies the
 * items into the shared items list, inflates the panel, creates a new window and a RecyclerView
 * adapter over that list, and wires up the cancel handling. A row tap goes to SelectionListener
 * with the item title, and a tap on a row's left or right icon goes to ItemClickListener.
 * selectedPositions and singleChoice decide which row is drawn highlighted, and on API 30 and
 * above the menu's bottom padding follows live insets from the hosting context.
 */
package app.imageedit.options;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import insets.InsetsProvider;

public class BottomOptionsWindow {
    public PopupWindow window;
    public TextView titleView;
    public SwipeRecyclerView optionsList;
    public BottomItemAdapter adapter;
    public SelectionListener selectionListener;
    public ItemClickListener itemListener;
    /**
     * One list instance for the object's lifetime. buildWindow and setItems refill it in place,
     * and the adapter holds this same list, so edits appear after notifyDataSetChanged.
     */
    public List<BottomItem> items = new ArrayList<>();
    /**
     * Set by buildWindow. When true, a row tap replaces selectedPositions with that single
     * position.
     */
    public boolean singleChoice = false;//单选
    /**
     * Positions mapped to true are drawn highlighted. While it is empty, rows keep their own or
     * the default text color.
     */
    public SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * Read at each row tap, so changing it after the window is built takes effect on the next tap.
     */
    public boolean dismissOnClick = true;//每次选择后是否消失
    public View titleLayout;

    public interface ItemClickListener {
        void onLeftClick(String category, int imageId);

        void onRightClick(String category, int imageId);
    }

    public interface SelectionListener {
        void onItemSelected(String category);
        void onCancel();
    }

    public BottomOptionsWindow() {

    }

    public void show(final Context context, List<String> categories) {
        showList(context, categories, null, false);
    }

    public void showTitled(Context context, List<String> titles, String windowTitle) {
        showList(context, titles, windowTitle, false);
    }

    /**
     * Wraps each string in a BottomItem with only a title set, then builds the window. A null list
     * does nothing and leaves any earlier window in place, while an empty list builds a window
     * with no rows.
     */
    public void showList(Context context, List<String> titles, String windowTitle, boolean singleChoice) {
        if (titles != null) {
            List<BottomItem> items = new ArrayList<>();
            for (String category : titles) {
                BottomItem item = new BottomItem();
                item.setTitle(category);
                items.add(item);
            }
            buildWindow(context, items, windowTitle, singleChoice);
        }
    }

    /**
     * Builds an untitled window with the chosen selection mode; dismissOnClick keeps whatever
     * value it already has.
     */
    public void showDismissable(Context context, List<String> titles, boolean singleChoice) {
        showList(context, titles, null, singleChoice);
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
     * Refills the shared list in place so an adapter that is already built sees the new rows; null
     * input is ignored.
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
     * Affects only the current window. The next buildWindow creates a new window with the empty
     * default background again.
     */
    public void setBackgroundResource(Context context, int backgroundResId) {
        if (window != null) {
            window.setBackgroundDrawable(context.getResources().getDrawable(backgroundResId));
        }
    }

    /**
     * Makes position the only highlighted row and redraws, whatever singleChoice is set to. It
     * needs buildWindow to have run so that adapter exists.
     */
    public void selectPosition(int position) {
        selectedPositions.clear();
        selectedPositions.put(position, true);
        adapter.notifyDataSetChanged();
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Refreshes after showing so rows bind with the latest items and selection state.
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
     * Each call creates a new window and adapter. Listener fields and dismissOnClick live on this
     * object and carry over; anything set on the previous window, such as a background from
     * setBackgroundResource, does not.
     */
    public void buildWindow(final Context context, List<BottomItem> items, String windowTitle, boolean singleChoice) {
        this.singleChoice = singleChoice;
        if (this.items.size() > 0) {
            this.items.clear();
        }
        // Copies into the existing list rather than replacing it, which keeps the list the adapter
        // reads.
        this.items.addAll(items);
        View panelView = LayoutInflater.from(context).inflate(R.layout.image_edit_bottom_options_window_view, null);
        final View menuView = panelView.findViewById(R.id.menu);
        // The popup fills its parent in both directions and takes focus.
        window = new PopupWindow(panelView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setOutsideTouchable(true);

        // Android 11 及以上为底部导航栏留出间距
        if (Build.VERSION.SDK_INT > 29) {
            if (context instanceof InsetsProvider && context instanceof LifecycleOwner) {

                // Captured once so each update sets the padding to the layout's own bottom padding
                // plus the current inset, instead of adding up. For example, with a base of 16 px
                // an inset of 48 gives 64, and a later inset of 0 gives 16 again.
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

                // Lets the window extend past the screen bounds, so the padded menu can reach the
                // bottom edge under the system bar.
                window.setClippingEnabled(false);
                // Detaches the insets observer when the window closes, so a dismissed panel's view
                // stops being updated; the observer is also bound to the context's lifecycle. This
                // dismiss listener is installed only in this branch.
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
        titleLayout = panelView.findViewById(R.id.ll_title);
        titleView = panelView.findViewById(R.id.tv_title);
        // A null or empty title hides the whole title row; show and showDismissable pass null.
        if (TextUtils.isEmpty(windowTitle)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(windowTitle);
        }

        // The window is dismissed first and the listener notified second, so onCancel sees the
        // window already closed. The view with id rlpop below behaves the same way.
        panelView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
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
        // Vertical list. The adapter gets this.items, the same list that setItems later refills.
        optionsList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BottomItemAdapter(context, this.items);
        optionsList.setAdapter(adapter);

    }

    /**
     * Binds each BottomItem to a row with a title, optional left and right icons and a selection
     * color. Rows are read from the outer items list, which is the same instance the adapter was
     * built with.
     */
    public final class BottomItemAdapter extends RecyclerView.Adapter {

        public List<BottomItem> items;
        public Context context;

        public BottomItemAdapter(Context context, List<BottomItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final BottomItem item = BottomOptionsWindow.this.items.get(position);
            if (holder instanceof BottomItemHolder) {
                BottomItemHolder itemHolder = (BottomItemHolder) holder;
                // A value of -1 in the text color, left or right field means unset: the color
                // falls back to the black resource and the icon view is hidden.
                if (item.getTextColor() != -1) {
                    itemHolder.titleView.setTextColor(item.getTextColor());
                } else {
                    itemHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.image_edit_black));
                }
                itemHolder.titleView.setText(item.getTitle());
                if (item.getLeft() != -1) {
                    itemHolder.leftView.setCompoundDrawablesWithIntrinsicBounds(item.getLeft(), 0, 0, 0);
                    itemHolder.leftView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.leftView.setVisibility(View.GONE);
                }
                if (item.getRight() != -1) {
                    // Both icons are set as the left compound drawable of their own text view,
                    // using the resource id taken from the item.
                    itemHolder.rightView.setCompoundDrawablesWithIntrinsicBounds(item.getRight(), 0, 0, 0);
                    itemHolder.rightView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.rightView.setVisibility(View.GONE);
                }
                // Once anything is selected, the selection color overrides any custom text color.
                // With {2: true}, row 2 is blue and every other row is black, even rows that have
                // their own color.
                if (selectedPositions.size() > 0) {
                    if (selectedPositions.get(position)) {
                        itemHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.image_edit_elnoren_blue));
                    } else {
                        itemHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.image_edit_black));
                    }
                }
                // Icon taps report the item title and the icon's drawable id; they neither dismiss
                // the window nor change the selection.
                itemHolder.leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null)
                            itemListener.onLeftClick(item.getTitle(), item.getLeft());
                    }
                });
                itemHolder.rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null)
                            itemListener.onRightClick(item.getTitle(), item.getRight());
                    }
                });
                // position is captured at bind time. A selection is recorded only when a
                // SelectionListener is set and singleChoice is on, and no refresh happens here, so
                // the new highlight shows on the next bind, such as in showAtBottom or
                // selectPosition.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dismissOnClick)
                            window.dismiss();
                        if (selectionListener != null) {
                            if (singleChoice) {
                                selectedPositions.clear();
                                selectedPositions.put(position, true);
                            }
                            selectionListener.onItemSelected(item.getTitle());
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.image_edit_option_window_item_view, null);
            return new BottomItemHolder(v);
        }
    }

    /**
     * Caches the three text views of one row; the left and right views carry their icons as
     * compound drawables.
     */
    public class BottomItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView leftView;
        public TextView rightView;

        public BottomItemHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
            leftView = v.findViewById(R.id.tv_left);
            rightView = v.findViewById(R.id.tv_right);
        }
    }

}
