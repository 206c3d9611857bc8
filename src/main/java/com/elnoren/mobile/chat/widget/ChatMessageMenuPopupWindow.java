/*
 * Builds and places the long-press action menu for a chat message: a popup holding a grid of
 * action labels plus an arrow view that points back at the message. Callers register actions with
 * addItem, attach the message with setMessage, rebuild the grid with updateItems, then show the
 * popup with showAtAnchor or showBelowAnchor. Item ids and listeners are kept in parallel lists,
 * and isPartialTextSelection picks the full pair of lists or the shorter filtered pair. The grid
 * and the click dispatcher both use that same test, so a tapped grid position maps to the listener
 * at the same position. Any tap on the grid, and any tap that falls outside the popup, posts a
 * "dismissAllIns" selection event and closes the window.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.textview.EventBusHelper;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.LinkedList;
import java.util.List;

/**
 * @see R.layout#pw_toolbar_for_chat
 */

public class ChatMessageMenuPopupWindow extends PopupWindow {
    public static final String TAG = "ChatPopupWindow";
    public static final int MAX_VISIBLE_ITEMS = 5;
    /**
     * Resource ids of every registered action, in the order they were added; the entry at index i
     * matches itemListeners at index i.
     */
    public List<Integer> itemIds = new LinkedList<>();
    //仅针对选定文本的
    public List<Integer> filteredItemIds = new LinkedList<>();
    /**
     * Parallel to itemIds, and filteredListeners is parallel to filteredItemIds, so a grid
     * position indexes both lists of whichever pair is active.
     */
    public List<View.OnClickListener> itemListeners = new LinkedList<>();
    public List<View.OnClickListener> filteredListeners = new LinkedList<>();


    public View contentView;
    public ViewGroup contentContainer;
    public View arrowView;
    public View arrowUpView;
    public RecyclerView itemsRecycler;
    public ChatPopupWindowAdapter adapter;
    public View anchorView;
    public EMMessage message;

    public ChatMessageMenuPopupWindow(Context context) {
        // The window starts with no content view, wraps its content in both directions and is
        // focusable; the inflated layout is attached just below.
        super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_for_chat, null);
        contentContainer = contentView.findViewById(R.id.rlContent);
        arrowView = contentView.findViewById(R.id.vArrow);
        arrowUpView = contentView.findViewById(R.id.vArrowUp);

        itemsRecycler = contentView.findViewById(R.id.llItems);
        adapter = new ChatPopupWindowAdapter(context);
        itemsRecycler.setAdapter(adapter);
        // Grid clicks report only a position, which invokeItemListener maps to the active listener
        // list.
        adapter.setOnItemClickListener(this::invokeItemListener);

        setContentView(contentView);

        // Decides which touches reach the popup: touches on the anchor pass through, touches
        // inside the popup pass through, and any other touch closes the popup and is consumed.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogFacade.createWriter().debug("-----onTouch-----");
                int[] location = new int[2];
                // 点击落在锚点视图上时不拦截
                if (getAnchorView() != null) {
                    getAnchorView().getLocationInWindow(location);
                    // The anchor's position in the window is compared with raw event coordinates
                    // and the anchor's measured size, so a tap on the anchored message itself is
                    // not treated as an outside tap.
                    boolean isRawX = event.getRawX() >= location[0] && event.getRawX() <= location[0] + getAnchorView().getMeasuredWidth() ? true : false;
                    boolean isRawY = event.getRawY() >= location[1] && event.getRawY() <= location[1] + getAnchorView().getMeasuredHeight() ? true : false;
                    if (isRawX && isRawY) {
                        return false;
                    }
                }

                // 点击在弹窗内部时不拦截, 否则关闭弹窗
                int bottomY = v.getMeasuredHeight();
                // Only the vertical coordinate is checked, and it must fall strictly between 0 and
                // the view's measured height to count as inside.
                boolean isInside = event.getY() > 0.0F && (float) bottomY - event.getY() > 0.0F;
                if (isInside) {
                    return false;
                } else {
                    EventBusHelper.getInstance().post(new SelectTextEvent("dismissAllIns"));
                    ChatMessageMenuPopupWindow.this.dismiss();
                    return true;
                }
            }
        });
    }

    /**
     * Closes the menu and ends text selection first, then runs the listener at the tapped
     * position. The listener list is chosen again at click time, so the message's selection
     * attributes must not change between updateItems and the click. The size check skips positions
     * that have no listener, and the listener receives a null view.
     */
    private void invokeItemListener(int position) {
        EventBusHelper.getInstance().post(new SelectTextEvent("dismissAllIns"));
        dismiss();
        if (getActiveListeners().size() > position) {
            getActiveListeners().get(position).onClick(null);
        }
    }

    /**
     * Every action joins the full lists. Only the copy, to-do and forward ids also join the
     * filtered lists, so those are the only actions offered while part of the text is selected.
     */
    public void addItem(int resId, View.OnClickListener onClickListener) {
        itemIds.add(resId);
        itemListeners.add(onClickListener);

        if (resId == R.string.topiclist_code_Copy || resId == R.string.message_to_do || resId == R.string.grouplist_forward) {
            filteredItemIds.add(resId);
            filteredListeners.add(onClickListener);
        }

    }

    /**
     * Returns an empty string rather than null when no message is attached.
     */
    public String getMessageId() {
        if (message == null) return "";
        return message.getMsgId();
    }

    /**
     * Uses the same test as getActiveIds, which keeps listener positions in step with the ids
     * shown in the grid.
     */
    public final List<View.OnClickListener> getActiveListeners() {
        if (isPartialTextSelection()) {//选中部分文本时的
            return filteredListeners;
        } else {
            return itemListeners;
        }


    }

    public final List<Integer> getActiveIds() {
        if (isPartialTextSelection()) {//选中部分文本时, 只针对选定文本的.
            return filteredItemIds;//过滤模式
        } else {
            return itemIds;
        }

    }

    /**
     * Keys of message string attributes read by isPartialTextSelection: the user's selected text
     * and the full text of the message.
     */
    public static final String ATTR_TEXT_SELECTED = "TextSelected";//user selected text
    public static final String ATTR_TEXT_MESSAGE = "TextMessage";//full text of selected message

    public void setMessage(EMMessage message) {
        this.message = message;
    }

    /**
     * @param anchor 依赖的根视图
     * @param isSend 是否居左显示
     */
    public void showAtAnchor(View anchor, boolean isSend) {
        LogFacade.createWriter().printer().i(TAG, "showPopupWindow..." + isSend);
        this.anchorView = anchor;

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measured unconstrained so the popup's natural size is known before it is shown;
        // updateItems should already have run, because the grid's columns set that size.
        contentView.measure(w, h);
        final int measuredWidth = contentView.getMeasuredWidth();
        final int measuredHeight = contentView.getMeasuredHeight();

        int wArrow = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int hArrow = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        arrowView.measure(wArrow, hArrow);
        final int arrowWidth = arrowView.getMeasuredWidth();

        int xoff;
        int arrowOffset;
        int yoff = 0;//气泡高度偏差
        int activeItemCount = getActiveIds().size();
        // Five or more items switch to screen-centred placement, while updateItems caps the grid
        // at five columns.
        boolean manyItems = activeItemCount < MAX_VISIBLE_ITEMS ? false : true;
        int[] outTopLeft = new int[2];
        anchor.getLocationInWindow(outTopLeft);
        int screenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(anchor.getContext())).getWidth();

        if (manyItems) {//multi-line
            // The showAsDropDown x offset is relative to the anchor's left edge, hence the
            // subtraction. Example: screen 1080, content 600, anchor at x 200 and 400 wide gives
            // xoff (480/2) - 200 = 40, so the content's left edge is at 240.
            xoff = (screenWidth - contentView.getMeasuredWidth()) / 2 - outTopLeft[0];// center
            int margin = (screenWidth - contentView.getMeasuredWidth()) / 2;//偏移量,向内缩进
            // The arrow margin is measured from the content's left edge. Continuing the example
            // with a 40px arrow: 200 + 200 - 240 - 20 = 140, so the arrow spans 380 to 420 and is
            // centred on the anchor's centre at 400.
            arrowOffset = outTopLeft[0] + anchor.getMeasuredWidth() / 2 - margin - arrowView.getMeasuredWidth() / 2;
        } else {//单行
            int xOff = (int) DimensionUtils.dpToPx(anchor.getContext(), 32);
            if (isSend) {// left
                // Puts the content's left edge 32dp from the window's left edge. The arrow is then
                // clamped so that it never comes closer than 10dp to the content's right end.
                xoff = -outTopLeft[0] + xOff;// 居左
                int startXOffset = xOff;
                int arrowLeft = outTopLeft[0] + anchor.getMeasuredWidth() / 2 - startXOffset - arrowWidth / 2;
                float maxOff = contentView.getMeasuredWidth() - arrowWidth - DimensionUtils.dpToPx(anchor.getContext(), 10);
                if (arrowLeft > maxOff) {
                    arrowLeft = (int) (contentView.getMeasuredWidth() - arrowWidth - DimensionUtils.dpToPx(anchor.getContext(), 10));
                }
                arrowOffset = arrowLeft;
            } else {// right
                // Puts the content's right edge 32dp from the screen's right edge. The arrow is
                // then clamped so that it never comes closer than 10dp to the content's left end.
                xoff = -outTopLeft[0] + (screenWidth - contentView.getMeasuredWidth()) - xOff;// 居右
                int startXOffset = screenWidth - (contentView.getMeasuredWidth() + xOff);
                int arrowLeft = outTopLeft[0] +  anchor.getMeasuredWidth() / 2 - startXOffset - arrowWidth / 2;
                if (arrowLeft < DimensionUtils.dpToPx(anchor.getContext(), 10)) {
                    arrowLeft = (int) DimensionUtils.dpToPx(anchor.getContext(), 10);
                }
                arrowOffset = arrowLeft;
            }
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        // The new margin takes effect when the popup is laid out by the show call below.
        mlp.leftMargin = arrowOffset;

        int statusBarHeight = ScreenUtil.getStatusBarHeight(anchor.getContext());//状态栏
        int[] outLocation = new int[2];
        anchor.getLocationOnScreen(outLocation);
        // Room left above the anchor once the status bar, the popup and a 6dp gap are taken away.
        // Example: anchor top at 150, status bar 60, popup 120, gap 18 gives -48.
        int ifStatusBar = (int) (outLocation[1] - statusBarHeight - measuredHeight - DimensionUtils.dpToPx(anchor.getContext(), 6));
        // 上方空间不足时向下偏移
        if (ifStatusBar <= 0) {
            // A shortfall turns yoff negative. Subtracting it below moves the popup down by that
            // amount, so in the example the top moves to 60, just under the status bar.
            yoff = Math.min(yoff, ifStatusBar);
        }
        // showAsDropDown would place the popup under the anchor; the negative y offset lifts it by
        // its own height, the anchor's height and 6dp, so it ends 6dp above the anchor.
        showAsDropDown(anchor, xoff, (int) (-measuredHeight - anchor.getHeight() - DimensionUtils.dpToPx(anchor.getContext(), 6) - yoff));
        LogFacade.createWriter().debug("xoff = " + xoff + " ; arrowOffset = " + arrowOffset);
    }

    /**
     * Centres the popup on the anchor, shifted by half of a 5dp spacing in a direction set by
     * isSend. contentLeft is an estimate of the popup's left edge on screen; it is used only to
     * adjust the arrow margin, and the vertical placement works the same way as in showAtAnchor.
     */
    public void showBelowAnchor(View anchor, boolean isSend) {
        this.anchorView = anchor;
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        contentView.measure(w, h);
        final int measuredWidth = contentView.getMeasuredWidth();
        final int measuredHeight = contentView.getMeasuredHeight();

        int xoff;
        int yoff = 0;

        int[] outTopLeft = new int[2];
        anchor.getLocationInWindow(outTopLeft);
        int screenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(anchor.getContext())).getWidth();

        final int offsetX = outTopLeft[0];
        final int spacing = (int) DimensionUtils.dpToPx(anchor.getContext(), 5);
        if (isSend) {
            xoff = (anchor.getWidth() + spacing - measuredWidth) / 2;
        } else {
            xoff = (anchor.getWidth() - spacing - measuredWidth) / 2;
        }
        int anchorCenterX = (anchor.getWidth() - spacing)/2;
        int contentCenterX = measuredWidth/2;
        int contentLeft = anchorCenterX - contentCenterX + offsetX;// 居中
        if (isSend) {
            contentLeft += spacing;// 如果居左
        }

        int wArrow = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int hArrow = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        arrowView.measure(wArrow, hArrow);
        // The arrow starts at the content's centre. When contentLeft is negative, the arrow moves
        // left by that amount; when the right edge passes the screen width, the arrow moves by the
        // overflow.
        int arrowOffset = contentCenterX - arrowView.getMeasuredWidth() / 2;
        if (contentLeft >= 0) {
            int xRightEdge = contentLeft + measuredWidth;
            if(xRightEdge > screenWidth) {// 超过右侧屏幕, 整体向左移位
                contentLeft = xRightEdge - screenWidth;
                arrowOffset += contentLeft;
            }
        } else {
            arrowOffset += contentLeft;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        mlp.leftMargin = arrowOffset;


        int statusBarHeight = ScreenUtil.getStatusBarHeight(anchor.getContext());//状态栏
        int[] outLocation = new int[2];
        anchor.getLocationOnScreen(outLocation);
        int ifStatusBar = (int) (outLocation[1] - statusBarHeight - measuredHeight - DimensionUtils.dpToPx(anchor.getContext(), 6));
        if (ifStatusBar <= 0) {
            yoff = Math.min(yoff, ifStatusBar);
        }
        showAsDropDown(anchor, xoff, (int) (-measuredHeight - anchor.getHeight() - DimensionUtils.dpToPx(anchor.getContext(), 6) - yoff));
    }

    /**
     * True only for a text message whose selected-text attribute is non-empty and differs from the
     * full text. The full text comes from the TextMessage attribute, or from the body when that
     * attribute is empty. Example: the body says "hello world" and "hello" is selected, so the
     * result is true and the filtered lists are used.
     */
    public final boolean isPartialTextSelection() {
        if (message == null) return false;
        if (message.getType() == EMMessage.Type.TXT) {
            String selectText = message.getStringAttribute(ATTR_TEXT_SELECTED, "");
            if (TextUtils.isEmpty(selectText)) return false;
            EMTextMessageBody body = (EMTextMessageBody) message.getBody();
            String textMessage = message.getStringAttribute(ATTR_TEXT_MESSAGE, "");
            String seek = !TextUtils.isEmpty(textMessage)?textMessage:body.getMessage();
            return !TextUtils.equals(selectText, seek);
        } else {
            return false;
        }
    }

    /**
     * The column count equals the number of active items, up to a maximum of five; with no items
     * the grid becomes a plain list. This must run after addItem and setMessage, so that the ids
     * given to the adapter match the listeners that getActiveListeners returns.
     */
    public void updateItems() {
        if (getActiveIds().size() > MAX_VISIBLE_ITEMS) {
            itemsRecycler.setLayoutManager(new GridLayoutManager(contentView.getContext(), MAX_VISIBLE_ITEMS, RecyclerView.VERTICAL, false));
        } else if (getActiveIds().size() > 0){
            itemsRecycler.setLayoutManager(new GridLayoutManager(contentView.getContext(), getActiveIds().size(), RecyclerView.VERTICAL, false));
        } else {
            itemsRecycler.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
        }
        adapter.setItems(getActiveIds());
        adapter.notifyDataSetChanged();
    }

    public View getAnchorView() {
        return anchorView;
    }
}
