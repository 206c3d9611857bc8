package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.NoteDragHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NewNoteDetailWebView extends WebView implements EditorJsBridge.HorizontalScrollable {

    /**
     * For each action an is...Enabled check decides whether its menu item is added, and the
     * matching method runs when that item is tapped.
     */
    public interface DetailOperationCallback {
        boolean isCommentEnabled();

        void onComment(String trigger);

        boolean isTodoEnabled();

        void onTodo();

        boolean isReportEnabled();

        void onReport();
    }

    /**
     * Coordinates of the last ACTION_DOWN, the origin for move distances; getDistance_X and
     * getDistance_Y return them as they are.
     */
    public float startY = 0.0f;
    public float startX = 0.0f;
    /**
     * At 0 the parent may intercept as usual; a positive value lets this view keep suitable moves,
     * and 2 keeps every move whatever its direction.
     */
    public int horizontalScrollState;// 响应滑动的事件类型

    public NoteDragHelper dragTouchHelper;
    public ActionMode actionMode = null;
    public DetailOperationCallback operationCallback;

    public NewNoteDetailWebView(Context context) {
        this(context, null);
    }

    public NewNoteDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // The mode may be null, and then the menu is left alone, but the drag helper is still
        // cleared and null is returned. The copy filter runs before the custom items are added, so
        // this pass does not hide them.
        ActionMode mode = super.startActionMode(callback, type);
        actionMode = mode;
        if (mode != null) {
            if (mode.getMenu() != null) {
                compatMiuiCopyMenu(actionMode);
                addCustomMenuItems(actionMode);
            }
        }
        if (null != dragTouchHelper) {
            dragTouchHelper.clear();
        }
        return actionMode;
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback) {
        return super.startActionModeForChild(originalView, callback);
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
        return super.startActionModeForChild(originalView, callback, type);
    }

    /**
     * True only while a drag helper is set and reports dragging; refreshMiuiCompat relies on it.
     */
    public boolean canDragHorizontally() {
        return dragTouchHelper != null && dragTouchHelper.isDragging();
    }

    public float getDistance_X() {
        return startX;
    }

    public float getDistance_Y() {
        return startY;
    }

    /**
     * Uses the callback set at the time the menu is built; without one no items are added and the
     * mode is not invalidated. Each added item calls the callback and then finishes the mode.
     */
    public final void addCustomMenuItems(ActionMode actionMode) {
        if (actionMode != null && actionMode.getMenu() != null) {
            Menu menu = actionMode.getMenu();
            final DetailOperationCallback callback = this.operationCallback;

            if (callback != null) {
                if (callback.isCommentEnabled()) {
                    menu.add(getContext().getString(R.string.tab_Comments))
                            .setOnMenuItemClickListener(item -> onCommentItemClick(actionMode, item));
                }

                if (callback.isTodoEnabled()) {
                    menu.add(getContext().getString(R.string.add_daiban))
                            .setOnMenuItemClickListener(item -> onTodoItemClick(actionMode, item));
                }

                if (callback.isReportEnabled()) {
                    menu.add(getContext().getString(R.string.topic_Report))
                            .setOnMenuItemClickListener(item -> onReportItemClick(actionMode, item));
                }

                // invalidate to trigger menu item update
                actionMode.invalidate();
            }
        }
    }

    private boolean onTodoItemClick(ActionMode actionMode, MenuItem item) {
        operationCallback.onTodo();
        actionMode.finish();
        return true;
    }

    private boolean onReportItemClick(ActionMode actionMode, MenuItem menuItem) {
        operationCallback.onReport();
        actionMode.finish();
        return true;
    }

    private boolean onCommentItemClick(ActionMode actionMode, MenuItem menuItem) {
        // 不设置 trigger
        operationCallback.onComment("");
        actionMode.finish();
        return true;
    }

    /**
     * Finds the first item whose title equals the platform copy string, adds a copy-success toast
     * to it, and hides every group other than that item's group. Returning false from the listener
     * lets the menu's own handling of the item run after the toast. With no copy item nothing is
     * hidden; any exception is printed and ends the filtering.
     */
    public final void compatMiuiCopyMenu(ActionMode actionMode) {
        try {
            LogFacade.createWriter().i("NoteDetailWebView", "compatMIUI...");
            //webview上文本复制功能提示 ，在小米3上特殊处理，过滤复制文字时不相关菜单。
            Menu menu = actionMode.getMenu();
            int copyGroup = -1;
            for (int idx = 0; idx < menu.size(); idx++) {
                MenuItem item = menu.getItem(idx);
                if (item != null && item.getTitle() != null && item.getTitle().toString().equals(getContext().getString(android.R.string.copy))) {
                    copyGroup = item.getGroupId();
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            NBSActionInstrumentation.onMenuItemClickEnter(item, this);
                            CxToast.makeText(getContext(), R.string.copy_success_tip).show();
                            NBSActionInstrumentation.onMenuItemClickExit();
                            return false;
                        }
                    });
                    break;
                }
            }
            if (copyGroup != -1) {
                for (int idx = 0; idx < menu.size(); idx++) {
                    MenuItem item = menu.getItem(idx);
                    if (item != null) {
                        // Hiding works by group, so items sharing the copy item's group stay
                        // visible.
                        if (item.getGroupId() != copyGroup) {//只过滤不同组的menu
                            menu.setGroupVisible(item.getGroupId(), false);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解决 webview对touch事件的拦截问题
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            startX = event.getX();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only acts when a horizontal scroll was announced. With dx 20 and dy 25 pixels, 20 ×
            // 1.5 = 30 > 25, so the move stays here; with dx 10 and dy 40, and 40 px above 5 dp,
            // no test passes and the parent may take the move.
            if (horizontalScrollState > 0) {
                //伪偏移
                if (horizontalScrollState == 2
                        || Math.abs(event.getX() - startX) * 1.5 > Math.abs(event.getY() - startY)
                        || Math.abs(event.getY() - startY) < DimensionUtils.dpToPx(getContext(), 5.0f)) {
                    //禁止父类 listview拦截点击事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Super still processes the move before true is returned, so the page keeps
                    // scrolling while the parent is held off.
                    super.onTouchEvent(event);
                    return true;
                }
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Resetting here makes each announced horizontal scroll last one gesture only.
            getParent().requestDisallowInterceptTouchEvent(false);
            horizontalScrollState = 0;
        }
        return super.onTouchEvent(event);
    }

    public void setDragTouchHelper(NoteDragHelper dragTouchHelper) {
        this.dragTouchHelper = dragTouchHelper;
    }

    @Override
    public void setHorizontalScrollState(int horizontalScroll) {
        this.horizontalScrollState = horizontalScroll;
        // A positive value claims the gesture at once, before the next move arrives; setting 0
        // does not release the parent, which waits for up or cancel.
        if (horizontalScrollState > 0) getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Applies the copy-only filter again to the stored action mode, but only while a drag is in
     * progress.
     */
    public void refreshMiuiCompat() {
        if (actionMode != null) {
            if (canDragHorizontally()) {
                compatMiuiCopyMenu(actionMode);
            }
        }
    }

    public void setOnOperationCallback(DetailOperationCallback callback) {
        operationCallback = callback;
    }
}
