/*
 * Presents a full-screen task picker as a PopupWindow with a four-column grid and forwards the
 * user's choices to a TaskSelectListener. show() must run first: it sets activity, popupWindow and
 * adapter, which the other methods use. The adapter is built over the shared tasks list, so show()
 * and updateTasks refill that list in place and notify the adapter. Every dismissal reaches the
 * listener through one route. dismissPopup closes the window, the window's dismiss listener calls
 * dismissPopup again, and that second call finds it not showing and fires onDismiss.
 * createBlurredBitmap builds a cached, blurred, downscaled screenshot of activity.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.BitmapUtils;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.view.SelectTaskAdapter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import popup.PopupPositioner;

public class TaskSelectPopup {
    public Activity activity;
    public PopupWindow popupWindow;
    public TaskSelectListener listener;
    /**
     * The adapter holds this exact list, so it must be mutated in place; assigning a new list
     * would leave the adapter showing the old one.
     */
    public List<TaskItem> tasks = new ArrayList<>();
    /**
     * Cache for createBlurredBitmap, rebuilt only when null or recycled.
     */
    public Bitmap blurBitmap;

    public SelectTaskAdapter adapter;

    public SwipeRecyclerView taskList;

    // 截取当前界面，缩小后做模糊处理
    public final Bitmap createBlurredBitmap () {
        // Requires activity, so it only works after show(). With ratio 15, a 1080x2340 capture
        // becomes a 72x156 bitmap. The scaled canvas draws the whole capture into it with bitmap
        // filtering, and the result is then blurred with radius 60. If blurring throws, the
        // downscaled unblurred bitmap is kept.
        if(null == blurBitmap || blurBitmap.isRecycled()){
            Bitmap bitmap = BitmapUtils.captureVisibleArea(activity);
            float ratio = 15f;
            blurBitmap = Bitmap.createBitmap((int)(bitmap.getWidth() / ratio), (int)(bitmap.getHeight() / ratio), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(blurBitmap);
            canvas.scale(1/ratio, 1/ratio);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, 0, 0, paint);

            try{
                blurBitmap = BitmapUtils.blurBitmap(blurBitmap,(int)60f,true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return blurBitmap;
    }
    /**
     * When the window is showing, this only dismisses it, and the OnDismissListener below calls
     * back here. When nothing is showing, the listener's onDismiss fires directly.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public boolean isPopupShowing() {
        // False before show() has created a window.
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setPopupBackground(Context context, int resId) {
        // Has no effect until show() has created the window.
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }
    }

    public void setOptionsListener(TaskSelectListener onOptionsListener) {
        this.listener = onOptionsListener;
    }

    /**
     * Reuses the window built by show(); the activity argument is not read.
     */
    public void showPopupAt(Activity activity, View anchor) {
        PopupPositioner.show(popupWindow, anchor);
    }

    /**
     * Each call builds a new window and adapter and replaces the previous references.
     */
    public void show(Activity activity, List<TaskItem> items, View anchor) {
        this.activity = activity;
        int layoutID = R.layout.pw_chat_clazz_select_task;
        View popupContentView = LayoutInflater.from(activity).inflate(layoutID, null);
        popupContentView.findViewById(R.id.contentLayout);

        popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // With outside touches disabled, the full-screen window closes only through the toolbar,
        // the close icon, the back key or a selection.
        popupWindow.setOutsideTouchable(false);

        taskList = (SwipeRecyclerView) popupContentView.findViewById(R.id.rv_task);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        adapter = new SelectTaskAdapter(activity, tasks);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Task and common-panel items take one of the four columns, so four fit per row;
                // every other view type spans the full row.
                int itemType = adapter.getItemViewType(position);
                if (itemType == TaskItem.ItemType.ITEM_TASK.ordinal() || itemType == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal()) {
                    return 1;
                }
                return 4;
            }
        });
        taskList.setLayoutManager(layoutManager);
        adapter.setOnOptionClickListener(new SelectTaskAdapter.OptionClickListener() {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    // The item is looked up in tasks, the list the adapter displays.
                    listener.onTaskSelected(tasks.get(position));
                }
                dismissPopup();
            }

            // Unlike the other two options, this one leaves the popup open.
            @Override
            public void onMoreClick() {
                if (listener != null) {
                    listener.onAddTaskClick();
                }
            }

            @Override
            public void onLabelIconClick() {
                if (listener != null) {
                    listener.onCommonPanelClick();
                }
                dismissPopup();
            }
        });
        // Sets the exit animation, then calls dismissPopup, which finds the window closed and
        // reports onDismiss to the listener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.setAnimationStyle(com.gartetor.R.anim.slide_alpha_out_top);
                dismissPopup();
            }
        });

        CToolbar toolBar = popupContentView.findViewById(R.id.toolBar);
        toolBar.getBottomLine().setVisibility(View.GONE);
        toolBar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // Only the toolbar's left action is handled, and it behaves like the close icon.
                if(v == toolbar.getLeftAction()){
                    dismissPopup();
                    popupWindow.setAnimationStyle(com.gartetor.R.anim.slide_alpha_out_top);
                }
            }
        });

        ImageView btnClose = popupContentView.findViewById(R.id.iv_close);
        btnClose.setOnClickListener(view -> {
            dismissPopup();
            popupWindow.setAnimationStyle(com.gartetor.R.anim.slide_alpha_out_top);
        });

        taskList.setAdapter(adapter);
        // A null or empty list leaves tasks unchanged, so a second show() with an empty list still
        // displays the earlier tasks.
        if (items != null && !items.isEmpty()) {
            tasks.clear();
            tasks.addAll(items);
            adapter.notifyDataSetChanged();
        }
        // Shown at the bottom of the anchor's window with no offset.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM,0,0);
        popupWindow.setAnimationStyle(R.anim.slide_alpha_in_bottom);
    }

    /**
     * Requires show() to have created the adapter, and taskItems must be non-null because
     * ArrayList.addAll throws on null.
     */
    public void updateTasks(List<TaskItem> taskItems){
        tasks.clear();
        tasks.addAll(taskItems);
        adapter.notifyDataSetChanged();
    }

    public interface TaskSelectListener {
        void onTaskSelected(TaskItem task);

        void onDismiss();

        void onAddTaskClick();

        void onCommonPanelClick();
    }
}
