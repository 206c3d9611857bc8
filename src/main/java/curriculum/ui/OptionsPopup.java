/*
 * Full-screen bottom-sheet style popup that lists BottomItem options in a RecyclerView and reports
 * taps through OptionsClickListener. initPopup must run first, directly or through showOptions,
 * because it creates the window and the adapter that the show methods and setPopupBackground use.
 * The popup and its adapter share one item list, so setItems changes what is shown without
 * rebuilding anything. The close icon and the root view both dismiss the popup and call onCancel.
 * Tapping a row calls onItemClick, after dismissing when dismissOnClick is set.
 */
package curriculum.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPopup {

    public OptionsClickListener optionsListener;
    public PopupWindow popupWindow;
    public SwipeRecyclerView optionsList;
    public TextView titleText;
    public OptionsAdapter adapter;
    /**
     * Shared by reference with the adapter. It is only cleared and refilled, never reassigned, so
     * the adapter keeps seeing the same list.
     */
    public List<BottomItem> items = new ArrayList<>();
    /**
     * When false, a tapped row reports its item but the popup stays open.
     */
    public boolean dismissOnClick = true;
    public View titleLayout;

    /**
     * Wraps each string in a BottomItem that carries only a title. A null list builds nothing.
     * This method builds the popup but does not show it.
     */
    public void showOptions(Context context, List<String> titles, String title) {
        if (titles != null) {
            List<BottomItem> items = new ArrayList<>();
            for (String t : titles) {
                BottomItem item = new BottomItem();
                item.setTitle(t);
                items.add(item);
            }
            initPopup(context, items,title);
        }
    }


    /**
     * Guarded, so it can be called before initPopup or when the popup is already closed.
     */
    public void dismiss9() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }


    /**
     * A null list is ignored. Otherwise the shared list is replaced in place and the adapter
     * refreshes if it exists.
     */
    public void setItems(List<BottomItem> optionItems) {
        if (optionItems != null) {
            this.items.clear();
            this.items.addAll(optionItems);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置背景
     *
     * @param context    Context
     * @param background 背景资源
     */
    public void setPopupBackground(Context context, int background) {
        // Has no effect before initPopup has created the window.
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(background));
        }
    }

    public void setOptionsListener(OptionsClickListener onOptionsClickedListener) {
        this.optionsListener = onOptionsClickedListener;
    }

    /**
     * Requires initPopup to have run, because popupWindow and adapter are dereferenced directly.
     */
    public void showAtBottom(View rootView) {
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        adapter.notifyDataSetChanged();
    }

    public void showAtLocation(View rootView, int gravity, int x, int y) {
        popupWindow.showAtLocation(rootView, gravity, x, y);
        adapter.notifyDataSetChanged();
    }


    /**
     * Copies contents into the shared list, inflates the layout and builds a focusable
     * MATCH_PARENT window. It then shows or hides the title and connects the adapter.
     */
    public void initPopup(Context context, List<BottomItem> contents,String title) {
        items.clear();
        items.addAll(contents);
        int layId = R.layout.curriculum_options_window_view;
        View view = LayoutInflater.from(context).inflate(layId, null);
        View menu = view.findViewById(R.id.menu);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On API levels above Q, clipping is turned off so the window can extend under the system
        // bars, and the bottom inset is added to the menu's padding.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // The layout's original padding is captured once, so repeated inset dispatches do not
            // stack. For example, with a base of 16px and an inset of 48px, every dispatch sets
            // 64px, never 112px.
            final int bottomPadding = menu.getPaddingBottom();
            view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    menu.setPadding(menu.getPaddingLeft(), menu.getPaddingTop(), menu.getPaddingRight(), bottomPadding + insets.getSystemWindowInsetBottom());
                    return insets;
                }
            });
            popupWindow.setClippingEnabled(false);
        }
        optionsList = view.findViewById(R.id.rv_options);
        titleLayout = view.findViewById(R.id.ll_title);
        titleText = view.findViewById(R.id.tv_title);
        // The title row is hidden when StringUtils3.isEmpty reports the title empty.
        if(StringUtils3.isEmpty(title)){
            titleLayout.setVisibility(View.GONE);
        }else {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                if (optionsListener != null) {
                    optionsListener.onCancel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Taps on the root view dismiss the popup and cancel in the same way as the close icon.
        view.findViewById(R.id.rlpop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                if (optionsListener != null) {
                    optionsListener.onCancel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        optionsList.setLayoutManager(new LinearLayoutManager(context));

        // The adapter receives the same list object as the field, so getItemCount and
        // onBindViewHolder read the same data.
        adapter = new OptionsAdapter(context, this.items);
        optionsList.setAdapter(adapter);
    }


    public interface OptionsClickListener {
        void onItemClick(BottomItem item);

        void onCancel();
    }


    public final class OptionsAdapter extends RecyclerView.Adapter {
        public List<BottomItem> items;
        public Context context;

        public OptionsAdapter(Context context, List<BottomItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Reads the outer items field, which is the same list object the adapter holds.
            final BottomItem item = OptionsPopup.this.items.get(position);
            if (holder instanceof ItemViewHolder2) {
                ItemViewHolder2 viewHolder = (ItemViewHolder2) holder;
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.color_333333));
                viewHolder.titleText.setText(item.getTitle());
                // Every item's left resource is applied and the image is shown. rightImage is
                // never set here.
                viewHolder.leftImage.setImageResource(item.getLeft());
                viewHolder.leftImage.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // Dismisses before calling onItemClick, so the callback runs after the
                        // popup has closed.
                        if (dismissOnClick) {
                            popupWindow.dismiss();
                        }
                        if (optionsListener != null) {
                            optionsListener.onItemClick(item);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Always creates ItemViewHolder2, so the instanceof check in onBindViewHolder always
            // passes.
            View view = LayoutInflater.from(context).inflate(R.layout.curriculum_window_item_view, null);
            return new ItemViewHolder2(view);
        }
    }

    public class ItemViewHolder2 extends RecyclerView.ViewHolder {
        public TextView titleText;
        public RoundedImageView leftImage;
        public ImageView rightImage;

        public ItemViewHolder2(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitle);
            leftImage = itemView.findViewById(R.id.iv_left);
            rightImage = itemView.findViewById(R.id.iv_right);
        }
    }
}
