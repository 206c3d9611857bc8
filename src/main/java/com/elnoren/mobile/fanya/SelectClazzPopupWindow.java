/*
 * Shows a focusable popup listing classes in a SwipeRecyclerView, either as a vertical list with a
 * create-class row or as a three-column grid. createPopup builds the view and wires the handlers.
 * Item taps, the create row, the search header and the blank area each report to the optional
 * ItemOptionsListener and then call dismissWindow. The adapter is bound to the shared clazzItems
 * list, so setItems replaces that list's contents in place and notifies the adapter. showAt passes
 * popupWindow, which stays null until createPopup has run.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.view.ClazzItem;
import com.elnoren.mobile.fanya.view.SelectClazzAdapter;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import popup.PopupPositioner;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级列表的 PopupWindow
 */
public class SelectClazzPopupWindow {
    public PopupWindow popupWindow;
    public ItemOptionsListener listener;
    /**
     * The one list the adapter displays; it is only cleared and refilled, never reassigned, so the
     * adapter keeps seeing each update.
     */
    public List<ClazzItem> clazzItems = new ArrayList<>();
    public SwipeRecyclerView recyclerView;
    public SelectClazzAdapter adapter;
    public View newClazzLayout;
    public TextView createCourseText;

    public void show(Context context, List<ClazzItem> items) {
        // Always full width with the list layout, which makes the create-class row visible.
        createPopup(context, items, ViewGroup.LayoutParams.MATCH_PARENT, ListType.TYPE_LIST.ordinal());
    }

    public void createPopup(Context context, final List<ClazzItem> items, int width, int type) {
        int layout = R.layout.pw_course_select_clazz;
        final View view = LayoutInflater.from(context).inflate(layout, null);
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_clazz);
        newClazzLayout = view.findViewById(R.id.rl_new_clazz);
        // Hidden at first; only the TYPE_LIST branch below makes it visible.
        newClazzLayout.setVisibility(View.GONE);
        createCourseText = view.findViewById(R.id.create_course);
        String sb = context.getResources().getString(R.string.create_class_title);
        // Two leading spaces: the ImageSpan over range 0 to 1 draws the icon in place of the
        // first, and the second separates the icon from the title.
        SpannableString ss = new SpannableString("  " + sb);
        Drawable crateCourseIcon = context.getResources().getDrawable(R.drawable.ic_course_new_clazz);
        // ImageSpan draws the drawable within its bounds, so they are set to its intrinsic size
        // first.
        crateCourseIcon.setBounds(0, 0, crateCourseIcon.getIntrinsicWidth(), crateCourseIcon.getIntrinsicHeight());
        ImageSpan imgSpan = new ImageSpan(crateCourseIcon, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(imgSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        createCourseText.setText(ss);
        newClazzLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCreateClick();
            }
            dismissWindow();
        });
        View blankView = view.findViewById(R.id.view);

        StiffSearchBar stiffSearchBar = new StiffSearchBar(context);
        this.recyclerView.addHeaderView(stiffSearchBar);

        // Both branches hide the search header, so it starts hidden for empty and non-empty lists
        // alike.
        if (items.isEmpty()) {
            stiffSearchBar.hide();
        } else {
            stiffSearchBar.hide();
        }
        // type is compared against enum ordinals: 0 gives a linear list, 1 a three-column grid;
        // TYPE_ADD_CLAZZ (2) or any other value sets no layout manager and leaves the create row
        // hidden.
        if (type == ListType.TYPE_LIST.ordinal()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            newClazzLayout.setVisibility(View.VISIBLE);
        } else if (type == ListType.TYPE_GRID_LIST.ordinal()) {    // 九宫格分组列表
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            newClazzLayout.setVisibility(View.GONE);
        }
        // The adapter gets clazzItems, not items, so later changes to clazzItems appear after
        // notifyDataSetChanged.
        adapter = new SelectClazzAdapter(context, clazzItems, type);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Indexes into clazzItems, the list the adapter shows.
                ClazzItem item = clazzItems.get(position);
                // Only the tapped item is marked selected; flags on other items are not cleared
                // here.
                item.setSelect(true);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(item);
                }
                dismissWindow();
            }
        });
        stiffSearchBar.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSearchClick();
            }
            dismissWindow();
        });
        blankView.setOnClickListener(v -> {
            dismissWindow();
        });
        // Also runs when the popup closes by other means. dismissWindow notifies the listener
        // whenever it finds the popup not showing, so onDismiss can reach the listener again here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissWindow();
            }
        });
        recyclerView.setAdapter(adapter);

        // Items are copied in after setAdapter; an empty list leaves clazzItems holding whatever
        // it held before.
        if (!items.isEmpty()) {
            clazzItems.clear();
            clazzItems.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener's onDismiss runs before the popup closes, and it also runs when there is no
     * popup or the popup is not showing.
     */
    public void dismissWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (listener != null) {
                listener.onDismiss();
            }
            popupWindow.dismiss();
        } else {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public boolean isShowing() {
        // False before createPopup has run.
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setItems(List<ClazzItem> items) {
        // A null list is ignored, while an empty list clears the display.
        if (items != null) {
            clazzItems.clear();
            clazzItems.addAll(items);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setBackgroundResource(Context context, int res) {
        if (popupWindow != null) {
            // Replaces the empty background set in createPopup; it does nothing before createPopup
            // has run.
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(res));
        }
    }

    public void setListener(ItemOptionsListener listener) {
        this.listener = listener;
    }


    public void showAt(Activity activity, View parentView) {
        // activity is not used; PopupPositioner decides where the popup goes.
        PopupPositioner.position(popupWindow, parentView);
    }

    public interface ItemOptionsListener {
        void onDismiss();

        void onSearchClick();

        void onItemSelected(ClazzItem item);

        void onCreateClick();
    }

    public enum ListType {
        TYPE_LIST,
        TYPE_GRID_LIST,
        TYPE_ADD_CLAZZ
    }

}
