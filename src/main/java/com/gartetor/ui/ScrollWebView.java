/*
 * Wraps a nested-scrolling web view so that horizontal edge hits, touch state and scroll deltas
 * decide when the grandparent view may take over a gesture, and forwards over-scroll and scroll
 * events to optional listeners. For signed-in users with extraction enabled and a listener set,
 * the text-selection menu is cut down to the copy group plus an extract item. That item runs page
 * JavaScript that hands the selected text to the "CJSBridge" interface registered in every
 * constructor. The bridge callback posts back to the view, which passes the text to the extract
 * listener unless the hosting Activity is finishing.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

import androidx.annotation.RequiresApi;

import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.refresh.PullToRefreshWebView;

import config.AppConfig;
import scroll.ScrollStateListener;

public class ScrollWebView extends NestedScrollWebView {
    /**
     * Set from clampedX on each over-scroll and cleared on ACTION_DOWN; while true, ACTION_MOVE
     * lets the grandparent intercept.
     */
    public boolean overScrolledX = false;
    /**
     * True from a one-pointer ACTION_DOWN until ACTION_UP or ACTION_CANCEL; only then are scroll
     * deltas reported to scrollListener.
     */
    public boolean touchActive = false;
    public PullToRefreshWebView.OverScrollListener overScrollListener;
    public ScrollStateListener scrollListener;
    /**
     * Both the extract menu item and the delivery of extracted text require this to be non-null.
     */
    public ExtractTextListener extractTextListener;

    public interface OverScrollCallback {
        void onOverScrollBy(int deltaX, int deltaY, int scrollX,
                            int scrollY, int scrollRangeX, int scrollRangeY,
                            int maxOverScrollX, int maxOverScrollY,
                            boolean isTouchEvent);
    }

    public ScrollWebView(Context context) {
        super(context);
        // Every constructor registers the bridge so the script from extractSelectedText can reach
        // CJSBridge.
        initJsBridge();
    }

    public ScrollWebView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initJsBridge();
    }

    public ScrollWebView(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
        initJsBridge();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScrollWebView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initJsBridge();
    }

    public ScrollWebView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr,
                         boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initJsBridge();
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // At the left edge, a rightward drag reports clampedX true, so the next move hands the
        // gesture to the grandparent.
        overScrolledX = clampedX;
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The listener sees every over-scroll request, touch-driven or not, before the default
        // handling runs.
        if (overScrollListener != null) {
            overScrollListener.onOverScroll(deltaX, deltaY, scrollX,
                    scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        // Nothing is reported at the top of the page: with getScrollY() at 0 no deltas go out,
        // even during a touch.
        if (scrollListener != null && touchActive && getScrollY() > 0) {
            scrollListener.onScroll(deltaX, deltaY);
        }
        // Delegating keeps the normal clamping, which in turn drives onOverScrolled and
        // overScrolledX.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public float getScaleY() {
        return super.getScaleY();
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // If the user is a guest, the flag is off or no listener is set, the plain system action
        // mode is started at the end.
        if (!AccountManager.getInstance().isGuest() && AppConfig.extractTextEnabled) {
            if (extractTextListener != null) {
                try {
                    ActionMode actionMode = super.startActionMode(callback, type);
                    // A null mode or menu is returned as is, with no extract item added.
                    if (actionMode != null && actionMode.getMenu() != null) {
                        Menu menu = actionMode.getMenu();
                        hideNonCopyMenuGroups(menu);
                        menu.add(R.string.web_view_extract).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    // The text itself arrives through the CJSBridge callback; this
                                    // callback only closes the selection menu once the script has
                                    // run.
                                    extractText(ScrollWebView.this, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            actionMode.finish();
                                        }
                                    });
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    // Closing the mode on failure keeps the selection menu from
                                    // staying open.
                                    actionMode.finish();
                                }
                                return true;
                            }
                        });
                        // Refreshes the menu so the hidden groups and the added item take effect.
                        actionMode.invalidate();
                    }
                    return actionMode;
                } catch (Throwable t) {
                    // After any failure, control falls through to the unmodified system action
                    // mode below.
                    t.printStackTrace();
                }
            }
        }
        return super.startActionMode(callback, type);
    }

    // Keeps only the menu group that holds the system "copy" item visible.
    public final void hideNonCopyMenuGroups(Menu menu) {
        try {
            // Stays -1 when no copy item is found, and then nothing is hidden.
            int copyMenuGroupId = -1;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item != null
                        && item.getTitle() != null
                        && item.getTitle().toString().equals(
                        getContext().getString(android.R.string.copy))) {
                    copyMenuGroupId = item.getGroupId();
                    break;
                }
            }
            if (copyMenuGroupId != -1) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item != null && item.getGroupId() != copyMenuGroupId) {
                        // A whole group is hidden at once, so other items in the copy group stay
                        // visible.
                        menu.setGroupVisible(item.getGroupId(), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void extractText(ScrollWebView webView, ValueCallback<String> callback) {
        webView.extractSelectedText(callback);
    }

    public static ExtractTextListener getExtractTextListener(ScrollWebView webView) {
        return webView.extractTextListener;
    }

    public final void extractSelectedText(ValueCallback<String> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        // The script takes the first selection range as text, uses an empty string when nothing is
        // selected, and passes the result to CJSBridge.extractText.
        sb.append("(function getSelectedContent(){"
                + "var text = null;"
                + "var sel = window.getSelection();"
                + "if (sel && sel.rangeCount>0){"
                + "text = sel.getRangeAt(0).toString();"
                + "}else{text = '';}"
                + "CJSBridge.extractText(text);"
                + "}" + ")()");
        evaluateJavascript(sb.toString(), callback);
    }

    public final void initJsBridge() {
        ChannelAdapter channelAdapter = new ChannelAdapter(getContext(), new ChannelAdapter.JsTextCallback() {

            @Override
            public void onTextReceived(final String text) {
                // Posting moves delivery onto the view's own message queue before the listener is
                // touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read again when the post runs, so one cleared in the
                        // meantime gets nothing.
                        if (getExtractTextListener(ScrollWebView.this) != null) {
                            Context context = getContext();
                            if (context instanceof Activity) {
                                Activity activity = (Activity) context;
                                if (activity.isFinishing()) {
                                    return;
                                }
                            }
                            getExtractTextListener(ScrollWebView.this).onTextExtracted(text);
                        }
                    }
                });
            }
        });
        // This name must match the CJSBridge object used in the script built by
        // extractSelectedText.
        addJavascriptInterface(channelAdapter, "CJSBridge");
    }

    public void setExtractTextListener(ExtractTextListener extractTextListener) {
        this.extractTextListener = extractTextListener;
    }

    public void setOnScrollListener(PullToRefreshWebView.OverScrollListener l) {
        this.overScrollListener = l;
    }

    public void setOnScrollListener2(ScrollStateListener l) {
        this.scrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With two or more pointers, for example a pinch, interception is always forbidden and the
        // web view keeps the gesture.
        int countPoint = event.getPointerCount();
        if (countPoint == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.touchActive = false;
                    if (scrollListener != null) {
                        scrollListener.onScrollCancel();
                    }
                    // Lifting the finger gives control back to the grandparent and tells the
                    // scroll listener the scroll ended.
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_DOWN:
                    this.touchActive = true;
                    this.overScrolledX = false;
                    // A new touch claims the gesture and clears the edge flag left over from the
                    // previous gesture.
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Let the parent intercept once the page is clamped horizontally.
                    getParent().getParent().requestDisallowInterceptTouchEvent(!overScrolledX);
                    break;
                default:
                    // Any other single-pointer action re-allows interception.
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        } else {
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The event always reaches the web view, whatever was decided about interception.
        return super.onTouchEvent(event);
    }
}
