/*
 * Shows a full-screen task picker with a four-column grid of TaskItems and reports the user's
 * choice through an OptionsListener. show builds the window, the adapter and the click wiring,
 * then fills the shared taskItems list that the adapter reads. Because of that, updateTasks and
 * notifyAdapterChanged only work after show has run. Item clicks, manage clicks, the toolbar's
 * left action and the close icon all end in dismiss, which notifies the listener.
 * getBlurredBackground produces and caches a small blurred capture of the activity's visible
 * screen.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.view.SelectTaskAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import popup.PopupPositioner;

import java.util.ArrayList;
import java.util.List;

public class SelectTaskPopup {
    private Activity activity;
    private SwipeRecyclerView recyclerView;
    private SelectTaskAdapter adapter;

    /**
     * The adapter holds this same list instance, so its contents are replaced in place rather than
     * by assigning a new list.
     */
    private List<TaskItem> taskItems = new ArrayList<>();
    private PopupWindow popupWindow;

    /**
     * Cached blur result, reused by getBlurredBackground until it is missing or recycled.
     */
    private Bitmap blurBitmap;
    private OptionsListener optionsListener;

    public SelectTaskPopup() {

    }

    public interface OptionsListener {
        void onTaskClick(TaskItem taskItem);

        void onManageClick();

        void onDismiss();

        void onAddTask();
    }

    /**
     * Returns the cached bitmap if present. Otherwise it captures the visible area of the activity
     * set by show and shrinks it by a factor of 15, so a 1080×1920 capture becomes 72×128. The
     * capture is drawn with bitmap filtering and then blurred with radius 60. If blurring throws,
     * the shrunken, unblurred bitmap is cached and returned.
     */
    public final Bitmap getBlurredBackground() {
        Bitmap windowBlurBitmap;
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            windowBlurBitmap = blurBitmap;
        } else {
            Bitmap windowBitmap = BitmapUtils.captureVisibleArea(activity);
            float densityReal_scale = 15f;
            blurBitmap = Bitmap.createBitmap((int) (windowBitmap.getWidth() / densityReal_scale), (int) (windowBitmap.getHeight() / densityReal_scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(blurBitmap);
            canvas.scale(1 / densityReal_scale, 1 / densityReal_scale);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(windowBitmap, 0, 0, paint);
            try {
                int radius = (int) 60f;
                blurBitmap = BitmapUtils.blurBitmap(blurBitmap, radius, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            windowBlurBitmap = blurBitmap;
        }

        return windowBlurBitmap;
    }

    /**
     * The listener is notified on both branches, including when the window is no longer showing;
     * that is the state when this runs from the window's own dismiss callback.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (optionsListener != null) {
                optionsListener.onDismiss();
            }
            popupWindow.dismiss();
        } else {
            if (optionsListener != null) {
                optionsListener.onDismiss();
            }
        }
    }

    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Has no effect before show has created the window.
     */
    public void setPopupBackground(Context context, int resId) {
        if (popupWindow != null) {
            Resources resources = context.getResources();
            Drawable drawable = resources.getDrawable(resId);
            popupWindow.setBackgroundDrawable(drawable);
        }
    }

    public void setOptionsListener(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    /**
     * Positions the window built by an earlier show call; popupWindow stays null until then.
     */
    public void showPopup(Activity activity, View anchor) {
        PopupPositioner.show(popupWindow, anchor);
    }

    /**
     * Creates a new PopupWindow, adapter and set of listeners on each call, replacing earlier
     * ones. The list parameter shadows the field and is copied into the field only when it is
     * non-null and non-empty; otherwise the previous items stay.
     */
    public void show(Activity activity, final List<TaskItem> taskItems, View anchor) {
        this.activity = activity;
        int layoutId = R.layout.pw_clazz_select_task;
        View popupView = LayoutInflater.from(activity).inflate(layoutId, null);
        popupView.findViewById(R.id.contentLayout);
        popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        recyclerView = popupView.findViewById(R.id.rv_task);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        adapter = new SelectTaskAdapter(activity, this.taskItems);
        // Task and common-panel items each take one of the four columns; every other view type
        // spans the whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == TaskItem.ItemType.ITEM_TASK.ordinal() ||
                        adapter.getItemViewType(position) == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal()) {
                    return 1;
                } else {
                    return 4;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter.setOnOptionClickListener(new SelectTaskAdapter.OptionClickListener() {

            @Override
            public void onMoreClick() {
                if (optionsListener != null) {
                    optionsListener.onAddTask();
                }
            }

            @Override
            public void onItemClick(int position) {
                if (optionsListener != null) {
                    // position indexes the field list, which is the same list the adapter renders.
                    optionsListener.onTaskClick(SelectTaskPopup.this.taskItems.get(position));
                }
                dismiss();
            }

            @Override
            public void onLabelIconClick() {
                if (optionsListener != null) {
                    optionsListener.onManageClick();
                }
                dismiss();
            }
        });

        // A dismissal not started through dismiss() still reaches the listener through this
        // callback.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.setAnimationStyle(com.gartetor.R.anim.slide_alpha_out_top);
                dismiss();
            }
        });

        CToolbar toolbar = (CToolbar) popupView.findViewById(R.id.toolBar);
        toolbar.getBottomLine().setVisibility(View.GONE);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View child) {
                if (child == toolbar.getLeftAction()) {
                    dismiss();
                    popupWindow.setAnimationStyle(com.gartetor.R.anim.slide_alpha_out_top);
                }
            }
        });

        ImageView closeIv = popupView.findViewById(R.id.iv_close);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                dismiss();
                popupWindow.setAnimationStyle(com.gartetor.R.anim.slide_alpha_out_top);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        recyclerView.setAdapter(adapter);

        if (taskItems != null && !taskItems.isEmpty()) {
            this.taskItems.clear();
            this.taskItems.addAll(taskItems);
            adapter.notifyDataSetChanged();
        }

        // Shown at the bottom of the anchor's window with no offset.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.anim.slide_alpha_in_bottom);
    }

    /**
     * Requires show to have run first, since the adapter is created there; a null list throws on
     * addAll.
     */
    public void updateTasks(List<TaskItem> taskItems) {
        this.taskItems.clear();
        this.taskItems.addAll(taskItems);
        adapter.notifyDataSetChanged();
    }

}
