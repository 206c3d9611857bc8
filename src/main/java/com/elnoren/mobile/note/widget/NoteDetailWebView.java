/*
 * A WebView that adds entries to the text-selection menu and shares touch gestures with its parent
 * according to a horizontal-scroll state. startActionMode lets the platform build the menu, then
 * compatMiuiCopyMenu makes Copy show a toast and hides every group other than Copy's, then
 * addCustomMenuItems appends entries that OperationCallback allows. onTouchEvent records the
 * ACTION_DOWN point, which the getDistance getters return. It compares each move against that
 * point to decide whether the parent may intercept. setHorizontalScrollState sets the state during
 * a gesture, and ACTION_UP or ACTION_CANCEL resets it to 0.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.NoteDragHelper2;

public class NoteDetailWebView extends WebView implements EditorJsBridge.HorizontalScrollable {
    public interface OperationCallback {

        //能否加入待办
        boolean canAddDaiban();

        //能否被举报
        boolean canReport();

        //添加待办计划
        void onAddDaiban();

        //去举报
        void onReport();
    }

    /**
     * While null, addCustomMenuItems adds nothing and skips invalidate.
     */
    private OperationCallback operationCallback;
    private float downY = 0;
    private float downX = 0;
    /**
     * Last mode from startActionMode, kept so refreshCompatMenu can apply the Copy handling to it
     * again.
     */
    ActionMode actionMode = null;

    /**
     * 0 means no horizontal drag, and any positive value turns on the move checks in onTouchEvent.
     * 2 keeps every move in the WebView whatever its direction.
     */
    private int horizontalScrollState; // 左右滑动状态

    public NoteDetailWebView(Context context) {
        this(context, null);
    }

    public NoteDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        actionMode = super.startActionMode(callback, type);
        if (actionMode != null && actionMode.getMenu() != null) {
            compatMiuiCopyMenu(actionMode);
            addCustomMenuItems(actionMode); //添加自定义操作按钮，比如加入待办和举报
        }
        // Starting a selection menu clears the drag helper's state.
        if (dragTouchHelper != null) {
            dragTouchHelper.clear();
        }
        return actionMode;
    }

    private void addCustomMenuItems(ActionMode actionMode) {
        if (actionMode == null || actionMode.getMenu() == null) {
            return;
        }
        // New items go after the highest existing order, e.g. existing orders 0, 2, 5 give the
        // to-do item 6 and the report item 7.
        int order = 1;
        Menu menu = actionMode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem != null) {
                order = Math.max(order, menuItem.getOrder());
            }
        }
        if (operationCallback != null) {
            if (operationCallback.canAddDaiban()) {
                menu.add(Menu.NONE, Menu.NONE, ++order, getContext().getString(R.string.add_daiban)).setOnMenuItemClickListener(item -> {
                    operationCallback.onAddDaiban();
                    actionMode.finish();
                    return true;
                });
            }
            if (operationCallback.canReport()) {
                menu.add(Menu.NONE, Menu.NONE, ++order, getContext().getString(R.string.topic_Report)).setOnMenuItemClickListener(item -> {
                    operationCallback.onReport();
                    actionMode.finish();
                    return true;
                });
            }
            // Invalidate so the shown menu picks up the added items.
            actionMode.invalidate();
        }
    }

    /**
     * 点击复制时提示复制成功，并隐藏与复制不同分组的菜单项
     */
    private void compatMiuiCopyMenu(ActionMode actionMode) {
        try {
            LogFacade.createWriter().i("NoteDetailWebView", "compatMIUI...");
            Menu menu = actionMode.getMenu();
            // -1 marks that no Copy item was found, which skips the hiding pass.
            int groupId = -1;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item != null && item.getTitle() != null) {
                    String title = item.getTitle().toString();
                    // Copy is found by comparing titles with the platform's localized copy string,
                    // so a menu with a differently titled copy item gets neither the toast nor the
                    // hiding.
                    if (title.equals(getContext().getString(android.R.string.copy))) {
                        groupId = item.getGroupId();
                        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                CxToast.makeText(getContext(), R.string.copy_success_tip).show();
                                // Returning false lets the default copy handling still run after
                                // the toast.
                                return false;
                            }
                        });
                        break;
                    }
                }
            }
            // Items added later by addCustomMenuItems use group Menu.NONE, so a later
            // refreshCompatMenu hides them unless Copy's group is also Menu.NONE.
            if (groupId != -1) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item != null && item.getGroupId() != groupId) {
                        menu.setGroupVisible(item.getGroupId(), false);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while editing the menu is printed and swallowed, leaving the menu as
            // built so far.
            e.printStackTrace();
        }

    }

    private NoteDragHelper2 dragTouchHelper;

    /**
     * True only while a drag helper is set and its popup is showing.
     */
    public boolean isDragEnabled() {
        if (dragTouchHelper != null) {
            return dragTouchHelper.isPopShowing();
        }
        return false;
    }

    /**
     * Raw view-relative coordinate of the last ACTION_DOWN, not a distance moved.
     */
    public float getDistance_X() {
        return downX;
    }

    public float getDistance_Y() {
        return downY;
    }

    public void refreshCompatMenu() {
        if (actionMode != null) {
            if (isDragEnabled()) {
                compatMiuiCopyMenu(actionMode);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 如果用户左右滑动了还像WebView传递Touch事件
            if (horizontalScrollState > 0) {
                // The WebView keeps the move if the state is 2, if 1.5 × horizontal travel beats
                // vertical travel, or if vertical travel is under 5dp. For example dx=20, dy=25
                // gives 30 > 25, so the WebView keeps it. dx=10, dy=30 gives 15 < 30, so the
                // parent may take the vertical scroll once dy passes 5dp.
                if (horizontalScrollState == 2
                        || Math.abs((event.getX() - downX) * 1.5) > Math.abs(event.getY() - downY)
                        || Math.abs(event.getY() - downY) < DimensionUtils.dpToPx(getContext(), 5)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    super.onTouchEvent(event);
                    // The move counts as consumed whatever the superclass returns.
                    return true;
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            // The gesture is over, so the parent may intercept again and the state resets.
            getParent().requestDisallowInterceptTouchEvent(false);
            horizontalScrollState = 0;
        }
        return super.onTouchEvent(event);
    }

    public void setDragTouchHelper(NoteDragHelper2 touchHelper) {
        this.dragTouchHelper = touchHelper;
    }

    @Override
    public void setHorizontalScrollState(int state) {
        horizontalScrollState = state;
        if (state > 0) {
            //用户开始左右拖动
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public void setOnOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }
}
