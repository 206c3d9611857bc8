/*
 * Builds a vertical form area for picking notice receivers: a send row, a one-pixel separator, a
 * cc row and a second separator, each row being a WordWrapViewReceiver. The constructor lays out
 * the views and starts watching keyboard height. configureReceivers must then be called to set
 * labels, permissions and the click, pop-up and item listeners. Clicking a row gives it focus and
 * expansion, then on delays focuses its input and works out a scroll offset. handleDrop reorders
 * or moves dragged entries between the rows, and all outward events go through an optional
 * ReceiverListener.
 */
package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * Each call back out of this view is guarded by a null check on receiverListener, so the view
 * works with no listener attached.
 */
@NBSInstrumented
public class ViewNoticeReceiver extends LinearLayout {

    /**
     * Optional. It is read through getReceiverListener by the anonymous item listeners, and
     * directly elsewhere.
     */
    public ReceiverListener receiverListener;
    /**
     * Top row. In this layout it is child 0, followed by separatorTop.
     */
    public WordWrapViewReceiver sendReceiverView;
    /**
     * Second row, created with setType(1). handleDrop treats it as the target or source when
     * dropToPosition is not 0.
     */
    public WordWrapViewReceiver ccReceiverView;
    public View separatorTop;
    public View separatorBottom;
    /**
     * Assigned only after initViews returns, so initViews must use its parameter and not this
     * field.
     */
    public final Context context;
    /**
     * 15dp. Used as the rows' left and right layout margin, and added to an item's row-relative
     * getLeft so x values match this layout's coordinates.
     */
    public int sideMargin;
    public int verticalMargin;
    /**
     * Last height reported by the keyboard observer. adjustSendScroll and adjustCcScroll subtract
     * it from the display height.
     */
    public int keyboardHeight;

    public ViewNoticeReceiver(Context context) {
        this(context, null);
    }

    public ViewNoticeReceiver(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewNoticeReceiver(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        initViews(context);
        // This must stay after initViews if initViews keeps using its parameter. Methods that read
        // the field, such as the scroll helpers, only run later from callbacks.
        this.context = context;
    }

    /**
     * Static accessor used by the anonymous listeners in configureReceivers. It may return null.
     */
    public static ReceiverListener getReceiverListener(ViewNoticeReceiver receiver) {
        return receiver.receiverListener;
    }

    /**
     * Runs only when the input's pop-up is shown. It reports the input's vertical centre measured
     * from below the status bar and a 73dp band. Example: screen y 900, status bar 60, 73dp = 219
     * at 3x density, height 120 gives 900 - 60 - 219 + 60 = 681.
     */
    private void onSendPopStateChanged(boolean isShow) {
        if (isShow) {
            int[] location = new int[2];
            sendReceiverView.inputView.getLocationOnScreen(location);
            int height = sendReceiverView.inputView.getMeasuredHeight();
            int top = (int) (location[1] - ScreenUtil.getStatusBarHeight(context)
                    - DimensionUtils.dpToPx(context, 73f) + height / 2);
            if (receiverListener != null) {
                receiverListener.onScrollOffset(top);
            }
        }
    }

    /**
     * Same calculation as onSendPopStateChanged, applied to the cc input. Hiding the pop-up
     * reports nothing.
     */
    private void onCcPopStateChanged(boolean isShow) {
        if (isShow) {
            int[] location = new int[2];
            ccReceiverView.inputView.getLocationOnScreen(location);
            int height = ccReceiverView.inputView.getMeasuredHeight();
            int top = (int) (location[1] - ScreenUtil.getStatusBarHeight(context)
                    - DimensionUtils.dpToPx(context, 73f) + height / 2);

            if (receiverListener != null) {
                receiverListener.onScrollOffset(top);
            }
        }
    }

    /**
     * Keeps only the height; the activity and visibility arguments are ignored. A hidden keyboard
     * would normally report a height that makes the scroll bounds use the full display.
     */
    private boolean onKeyboardHeightChanged(Activity activity, boolean isVisible, int height) {
        keyboardHeight = height;
        return false;
    }

    /**
     * Called from onSendClicked with canChangeReceiver. Only a false value moves focus, caret and
     * keyboard to the send input.
     */
    private void onSendFocusLost(boolean hasFocus) {
        if (!hasFocus) {
            focusSendInput();
        }
    }

    /**
     * Keeps the send input's top edge inside a band between the title bar and the keyboard.
     * Example: display 2400, keyboard 900, 48dp = 144 gives maxVisibleY 1356, so a top of 1500
     * reports +144. Status bar 60 plus 144 plus an input height of 120 gives minVisibleY 324, so a
     * top of 200 reports -124. A top inside the band reports nothing.
     */
    private void adjustSendScroll() {
        // 计算收件人编辑框相对于屏幕的位置
        int[] location = new int[2];
        sendReceiverView.inputView.getLocationOnScreen(location);

        // 计算实际可见区域高度（考虑键盘）
        int maxVisibleY = (int) (ScreenUtil.getDisplay(ScreenUtil.getWindowManager(getContext())).getHeight()
                - keyboardHeight - DimensionUtils.dpToPx(context, 48f));

        // 计算最小可见位置（留出标题栏的间距）
        int minVisibleY = (int) (ScreenUtil.getStatusBarHeight(context) +
                DimensionUtils.dpToPx(context, 48f) +
                sendReceiverView.inputView.getMeasuredHeight());

        // Only the top edge is compared, so an input taller than the band can still be partly
        // hidden.
        int sendReceiverViewTop = location[1];

        // 检查当前位置
        if (sendReceiverViewTop > maxVisibleY) {
            // 在键盘下方，向上滚动
            if (receiverListener != null) {
                receiverListener.onScrollOffset(sendReceiverViewTop - maxVisibleY);
            }
        } else if (sendReceiverViewTop < minVisibleY) {
            // 在标题栏上方，向下滚动
            if (receiverListener != null) {
                receiverListener.onScrollOffset(sendReceiverViewTop - minVisibleY);
            }
        }
    }

    /**
     * Clears cc focus and expansion before setting them on send, so only one row is active at a
     * time. The two delays make focusing run first (100ms) and the scroll check second (200ms), so
     * the check reads positions and keyboardHeight after the focus step.
     */
    private void onSendClicked(boolean canChangeReceiver, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        ccReceiverView.setFocus(false);
        sendReceiverView.setFocus(true);

        ccReceiverView.setExpanded(false);
        sendReceiverView.setExpanded(true);

        // canChangeReceiver is captured now and passed to onSendFocusLost when the delay ends.
        postDelayed(() -> onSendFocusLost(canChangeReceiver), 100L);
        postDelayed(() -> adjustSendScroll(), 200L);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Mirror of onSendFocusLost for the cc input.
     */
    private void onCcFocusLost(boolean hasFocus) {
        if (!hasFocus) {
            focusCcInput();
        }
    }

    /**
     * Same band check as adjustSendScroll for the cc input, except it takes the window manager
     * from the context field instead of getContext().
     */
    private void adjustCcScroll() {
        // 计算抄送人编辑框相对于屏幕的位置
        int[] location = new int[2];
        ccReceiverView.inputView.getLocationOnScreen(location);

        // 计算实际可见区域高度（考虑键盘）
        int maxVisibleY = (int) (ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getHeight()
                - keyboardHeight - DimensionUtils.dpToPx(context, 48f));

        // 计算最小可见位置（留出标题栏的间距）
        int minVisibleY = (int) (ScreenUtil.getStatusBarHeight(context) +
                DimensionUtils.dpToPx(context, 48f) +
                ccReceiverView.inputView.getMeasuredHeight());

        int ccReceiverViewTop = location[1];

        // 检查当前位置
        if (ccReceiverViewTop > maxVisibleY) {
            // 在键盘下方，向上滚动
            if (receiverListener != null) {
                receiverListener.onScrollOffset(ccReceiverViewTop - maxVisibleY);
            }
        } else if (ccReceiverViewTop < minVisibleY) {
            // 在标题栏上方，向下滚动
            if (receiverListener != null) {
                receiverListener.onScrollOffset(ccReceiverViewTop - minVisibleY);
            }
        }
    }

    /**
     * Mirror of onSendClicked: send loses focus and expansion first, then cc gains them, followed
     * by the same delayed focus and scroll steps.
     */
    private void onCcClicked(boolean canChangeReceiver, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        sendReceiverView.setFocus(false);
        ccReceiverView.setFocus(true);

        sendReceiverView.setExpanded(false);
        ccReceiverView.setExpanded(true);

        postDelayed(() -> onCcFocusLost(canChangeReceiver), 100L);
        postDelayed(() -> adjustCcScroll(), 200L);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Replaces one row's selection and rebuilds its chips. isSend chooses the send row; false
     * chooses the cc row.
     */
    public void applySelPersonInfo(boolean isSend, SelPersonInfo selPersonInfo) {
        if (isSend) {
            sendReceiverView.setSelPersonInfo(selPersonInfo);
            sendReceiverView.refreshItems();
        } else {
            ccReceiverView.setSelPersonInfo(selPersonInfo);
            ccReceiverView.refreshItems();
        }
    }

    /**
     * rawX and rawY are screen coordinates. dropToPosition 0 means the drag began in the send row;
     * any other value means the cc row. removePosition is the dragged child's index. Item i is
     * child i+1, so its data index is removePosition - 1.
     */
    public void handleDrop(int rawX, int rawY, int dropToPosition, int removePosition) {
        // A row's x bounds come from getLeft in this layout, while its y bounds come from screen
        // position. rawX is therefore compared against layout-relative x values.
        Rect sendRect = new Rect(sendReceiverView.getLeft(), getScreenY(sendReceiverView), sendReceiverView.getRight(), getScreenY(sendReceiverView) + sendReceiverView.getHeight());
        Rect ccRect = new Rect(ccReceiverView.getLeft(), getScreenY(ccReceiverView), ccReceiverView.getRight(), getScreenY(ccReceiverView) + ccReceiverView.getHeight());

        // Builds one hit rectangle per selected entry, using children 1 to sendCount. This relies
        // on the row having at least sendCount + 1 children.
        int sendCount = sendReceiverView.selPersonInfo.getSelDataInfo().size();
        Rect[] rectSendArray = new Rect[sendCount];
        for (int i = 0; i < sendCount; i++) {
            View item = sendReceiverView.getChildAt(i + 1);
            rectSendArray[i] = new Rect(item.getLeft() + sideMargin, getScreenY(item), item.getRight() + sideMargin, getScreenY(item) + item.getHeight());
        }

        int ccCount = ccReceiverView.selPersonInfo.getSelDataInfo().size();
        Rect[] rectCcArray = new Rect[ccCount];
        for (int i = 0; i < ccCount; i++) {
            View item = ccReceiverView.getChildAt(i + 1);
            rectCcArray[i] = new Rect(item.getLeft() + sideMargin, getScreenY(item), item.getRight() + sideMargin, getScreenY(item) + item.getHeight());
        }

        // All hit tests are done before any list changes, so removing an entry below cannot shift
        // the rectangles being tested.
        boolean isContainsSend = sendRect.contains(rawX, rawY);
        boolean isContainsCc = ccRect.contains(rawX, rawY);
        int sendIndex = findRectIndex(rectSendArray, rawX, rawY);
        int ccIndex = findRectIndex(rectCcArray, rawX, rawY);

        // The input and the dragged child are made visible again whatever the outcome, including
        // drops outside both rows.
        if (dropToPosition == 0) {
            // Dragged from send
            sendReceiverView.inputView.setVisibility(VISIBLE);
            sendReceiverView.getChildAt(removePosition).setVisibility(VISIBLE);
            SelDataInfo selDataInfo = sendReceiverView.selPersonInfo.getSelDataInfo();
            if (isContainsSend) {
                // A drop inside the send row but on no entry leaves the order unchanged.
                if (sendIndex != -1) {
                    // Reorder within send
                    SelReceiverInfo info = selDataInfo.remove(removePosition - 1);
                    if (sendIndex < selDataInfo.size()) {
                        selDataInfo.add(sendIndex, info);
                    } else {
                        selDataInfo.add(info);
                    }
                    sendReceiverView.refreshItems();
                }
            } else if (isContainsCc) {
                // get rather than remove: removal from the source goes through removeItem on the
                // wrapped object, and the source row is refreshed before the duplicate check. A
                // duplicate therefore leaves the source without adding a second copy to cc.
                SelReceiverInfo info = selDataInfo.get(removePosition - 1);
                Parcelable objInfo = info.getObj();
                sendReceiverView.selPersonInfo.removeItem(objInfo);
                sendReceiverView.refreshItems();
                if (isAlreadySelected(info, ccReceiverView.selPersonInfo)) return;
                // ccIndex is -1 when the drop is in the cc row but not on an entry; the entry is
                // then appended. Both branches update the display list and the typed list through
                // addItem.
                if (ccIndex != -1) {
                    ccReceiverView.selPersonInfo.getSelDataInfo().add(ccIndex, info);
                    ccReceiverView.selPersonInfo.addItem(objInfo);
                } else {
                    ccReceiverView.selPersonInfo.getSelDataInfo().add(info);
                    ccReceiverView.selPersonInfo.addItem(objInfo);
                }
                ccReceiverView.refreshItems();
            }

        } else {
            // Dragged from cc
            ccReceiverView.inputView.setVisibility(VISIBLE);
            ccReceiverView.getChildAt(removePosition).setVisibility(VISIBLE);
            SelDataInfo selDataInfo = ccReceiverView.selPersonInfo.getSelDataInfo();
            // A drop inside the cc row but on no entry leaves the order unchanged.
            if (isContainsCc) {
                if (ccIndex != -1) {
                    SelReceiverInfo info = selDataInfo.remove(removePosition - 1);
                    if (ccIndex < selDataInfo.size()) {
                        selDataInfo.add(ccIndex, info);
                    } else {
                        selDataInfo.add(info);
                    }
                    ccReceiverView.refreshItems();
                }
            } else if (isContainsSend) {
                // As in the send branch, the entry leaves the cc row before the send row is
                // checked for a duplicate.
                SelReceiverInfo info = selDataInfo.get(removePosition - 1);
                Parcelable objInfo = info.getObj();
                ccReceiverView.selPersonInfo.removeItem(objInfo);
                ccReceiverView.refreshItems();
                if (isAlreadySelected(info, sendReceiverView.selPersonInfo)) return;
                if (sendIndex != -1) {
                    sendReceiverView.selPersonInfo.getSelDataInfo().add(sendIndex, info);
                    sendReceiverView.selPersonInfo.addItem(objInfo);
                } else {
                    sendReceiverView.selPersonInfo.getSelDataInfo().add(info);
                    sendReceiverView.selPersonInfo.addItem(objInfo);
                }
                sendReceiverView.refreshItems();
            }
        }
    }

    /**
     * Passes each list straight to its row. Neither list is filtered here.
     */
    public void setSummaryData(List<NoticePersonnelInfo> sendlist, List<NoticePersonnelInfo> tocclist) {
        sendReceiverView.setSummeryData(sendlist);
        ccReceiverView.setSummeryData(tocclist);
    }

    /**
     * Picks the typed list on SelPersonInfo by the wrapped object's runtime type and scans it with
     * equals. A null object, or one of a type not listed here, yields false.
     */
    public final boolean isAlreadySelected(SelReceiverInfo info, SelPersonInfo selPersonInfo) {
        Parcelable objInfo = info.getObj();
        if (objInfo instanceof ContactPersonInfo) {
            for (ContactPersonInfo item : selPersonInfo.list_person) {
                if (item.equals(objInfo)) {
                    return true;
                }
            }
        } else if (objInfo instanceof Clazz) {
            for (Clazz item : selPersonInfo.list_clazz) {
                if (item.equals(objInfo)) {
                    return true;
                }
            }
        } else if (objInfo instanceof AttChatGroup) {
            for (AttChatGroup item : selPersonInfo.list_chat_group) {
                if (item.equals(objInfo)) {
                    return true;
                }
            }
        } else if (objInfo instanceof Group) {
            for (Group item : selPersonInfo.list_group) {
                if (item.equals(objInfo)) {
                    return true;
                }
            }
        } else if (objInfo instanceof ContactsDepartmentInfo) {
            for (ContactsDepartmentInfo item : selPersonInfo.list_dept) {
                if (item.equals(objInfo)) {
                    return true;
                }
            }
        } else if (objInfo instanceof CommonReceiver) {
            for (CommonReceiver item : selPersonInfo.list_common) {
                if (item.equals(objInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collapses both rows through setExpanded(false); focus is left unchanged.
     */
    public void hideAddButtons() {
        sendReceiverView.setExpanded(false);
        ccReceiverView.setExpanded(false);
    }

    /**
     * Focuses the send input, puts the caret after the last character, shows the soft keyboard and
     * calls loadContactData with null on the shared ContactManager.
     */
    public final void focusSendInput() {
        sendReceiverView.inputView.requestFocus();
        sendReceiverView.inputView.setSelection(sendReceiverView.inputView.getText().length());
        KeyboardUtils.showSoftInput2(sendReceiverView.inputView);
        ContactManager.getInstance(context).loadContactData(null);
    }

    /**
     * Same steps as focusSendInput, applied to the cc input.
     */
    public final void focusCcInput() {
        ccReceiverView.inputView.requestFocus();
        ccReceiverView.inputView.setSelection(ccReceiverView.inputView.getText().length());
        KeyboardUtils.showSoftInput2(ccReceiverView.inputView);
        ContactManager.getInstance(context).loadContactData(null);
    }

    /**
     * Returns the view's top edge in screen pixels. handleDrop uses it for every y bound.
     */
    public final int getScreenY(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * index 0 reads from the send row and any other value from the cc row. dragPosition is a child
     * index, so 0 is the row's first child. x is in this layout's coordinates; y is the child's
     * centre below the status bar and a 48dp bar. Example: screen y 800, bar 60, 48dp = 144,
     * height 90 gives 641.
     */
    public Point getChildCenter(int index, int dragPosition) {
        Point p = new Point();
        if (index == 0) {
            View child = sendReceiverView.getChildAt(dragPosition);
            p.x = child.getLeft() + sideMargin + child.getWidth() / 2;
            p.y = (int) (getScreenY(child) - ScreenUtil.getStatusBarHeight(getContext()) - DimensionUtils.dpToPx(getContext(), 48f) + child.getHeight() / 2);
        } else {
            View child = ccReceiverView.getChildAt(dragPosition);
            p.x = child.getLeft() + sideMargin + child.getWidth() / 2;
            p.y = (int) (getScreenY(child) - ScreenUtil.getStatusBarHeight(getContext()) - DimensionUtils.dpToPx(getContext(), 48f) + child.getHeight() / 2);
        }
        return p;
    }

    public void setReceiverListener(ReceiverListener receiverListener) {
        this.receiverListener = receiverListener;
    }

    /**
     * Returns the first rectangle containing the point, after truncating x and y to int.
     * Overlapping rectangles resolve to the lower index. A null array or no match returns -1.
     */
    public final int findRectIndex(Rect[] rects, float x, float y) {
        if (rects == null) return -1;
        for (int i = 0, len = rects.length; i < len; i++) {
            if (rects[i].contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The order of addView calls fixes the child indices: send 0, separatorTop 1, cc 2,
     * separatorBottom 3. The context must be an Activity because it is cast for the keyboard
     * observer.
     */
    public final void initViews(Context context) {
        sideMargin = (int) DimensionUtils.dpToPx(context, 15f);
        verticalMargin = (int) DimensionUtils.dpToPx(context, 6f);
        sendReceiverView = new WordWrapViewReceiver(context);
        ccReceiverView = new WordWrapViewReceiver(context);
        // One LayoutParams instance is shared by both rows, so changing it affects both.
        LayoutParams mWrapLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mWrapLP.leftMargin = mWrapLP.rightMargin = sideMargin;
        mWrapLP.topMargin = mWrapLP.bottomMargin = verticalMargin;

        separatorTop = new View(context);
        separatorTop.setBackgroundColor(Color.parseColor("#99ccff"));
        separatorBottom = new View(context);
        separatorBottom.setBackgroundColor(Color.parseColor("#99ccff"));
        // Separators are one pixel high and inset by the same side margin as the rows.
        LayoutParams mSeparatorLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        mSeparatorLP.leftMargin = mSeparatorLP.rightMargin = sideMargin;

        addView(sendReceiverView, mWrapLP);
        addView(separatorTop, mSeparatorLP);
        addView(ccReceiverView, mWrapLP);
        addView(separatorBottom, mSeparatorLP);
        // Only the cc row is given type 1; the send row keeps its default type.
        ccReceiverView.setType(1);

        // Registers onKeyboardHeightChanged, which is the only writer of keyboardHeight.
        KeyboardUtils.observeKeyboard((Activity) context, this::onKeyboardHeightChanged);
    }

    /**
     * Call once after construction and before user input, since it installs every listener.
     * canDragAndMove true turns off dragging on both rows. canChangeReceiver true locks both rows;
     * with isMultiPer it also hides the cc row and its separator. Otherwise only the cc add button
     * is hidden.
     */
    public void configureReceivers(boolean canDragAndMove,
                                   boolean canChangeReceiver,
                                   boolean isMultiPer) {
        sendReceiverView.setTextStr(R.string.pcenter_message_Tosomeone_d);
        ccReceiverView.setTextStr(R.string.pcenter_message_Duplicate);

        if (canDragAndMove) {
            sendReceiverView.setAllowDrag(false);
            ccReceiverView.setAllowDrag(false);
        }

        if (canChangeReceiver) {
            sendReceiverView.addButton.setVisibility(GONE);
            sendReceiverView.setClickable(false);
            sendReceiverView.setCanChangeReceiver(false);
            sendReceiverView.setAllowDrag(false);

            ccReceiverView.addButton.setVisibility(GONE);
            ccReceiverView.setClickable(false);
            ccReceiverView.setCanChangeReceiver(false);
            ccReceiverView.setAllowDrag(false);

            if (isMultiPer) {
                ccReceiverView.setVisibility(GONE);
                separatorBottom.setVisibility(GONE);
            }
        } else {
            ccReceiverView.addButton.setVisibility(GONE);
        }

        // The click lambdas capture canChangeReceiver, which decides whether the delayed focus
        // step runs.
        sendReceiverView.setOnClickListener((view) -> onSendClicked(canChangeReceiver, view));
        ccReceiverView.setOnClickListener((view) -> onCcClicked(canChangeReceiver, view));

        // A pop-up opening in either input reports a scroll offset through onScrollOffset.
        sendReceiverView.inputView.setOnPopStateChangeListener(this::onSendPopStateChanged);
        ccReceiverView.inputView.setOnPopStateChangeListener(this::onCcPopStateChanged);

        // Forwards item events from the send row: removals go to onPersonSelected and
        // onClassSelected, data changes go to onSelectionCleared, and add requests carry true.
        sendReceiverView.setItemListener(new WordWrapViewReceiver.ItemListener() {
            @Override
            public void onPersonRemoved(ContactPersonInfo person) {
                if (ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this) != null) {
                    ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this).onPersonSelected(person);
                }
            }

            @Override
            public void onClazzRemoved(Clazz clazz) {
                if (ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this) != null) {
                    ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this).onClassSelected(clazz);
                }
            }

            @Override
            public void onDataChanged() {
                if (ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this) != null) {
                    ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this).onSelectionCleared();
                }
            }

            @Override
            public void onAddClicked() {
                if (ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this) != null) {
                    // true marks the request as coming from the send row.
                    ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this).onAddRequested(true);
                }
            }
        });

        // Same forwarding as the send row's listener, except onAddRequested receives false.
        ccReceiverView.setItemListener(new WordWrapViewReceiver.ItemListener() {
            @Override
            public void onPersonRemoved(ContactPersonInfo person) {
                if (ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this) != null) {
                    ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this).onPersonSelected(person);
                }
            }

            @Override
            public void onClazzRemoved(Clazz clazz) {
                if (ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this) != null) {
                    ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this).onClassSelected(clazz);
                }
            }

            @Override
            public void onDataChanged() {
                if (ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this) != null) {
                    ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this).onSelectionCleared();
                }
            }

            @Override
            public void onAddClicked() {
                if (ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this) != null) {
                    ViewNoticeReceiver.getReceiverListener(ViewNoticeReceiver.this).onAddRequested(false);
                }
            }
        });
    }

    /**
     * The only outward channel of this view. All calls are skipped when no listener is set.
     */
    public interface ReceiverListener {
        void onPersonSelected(ContactPersonInfo person);

        void onClassSelected(Clazz clazz);

        void onSelectionCleared();

        /**
         * The band checks report positive values when the input is below the visible band and
         * negative values when it is above. The pop-up handlers instead report the input centre's
         * distance from the top of the content.
         */
        void onScrollOffset(int offset);

        /**
         * true for the send row and false for the cc row.
         */
        void onAddRequested(boolean isFromSend);
    }

}
