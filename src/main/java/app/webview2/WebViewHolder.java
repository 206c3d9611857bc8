/*
 * Binds the web page screen's views from a root layout by resource id, starts the loading,
 * message, reload and debug views hidden, and implements WebContentView on top of them. Touches on
 * the WebView go through a GestureDetector. Its listener records the press position and, once per
 * gesture, reports a vertical drag beyond MIN_SCROLL_DISTANCE to the callback. Pull-to-refresh
 * sends a client event to the page's JavaScript through webClient, and tapping the reload view
 * asks webClient to reload. The constructor binds the views before wiring the listeners, because
 * initListeners only wires views that were found.
 */
package app.webview2;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.ui.ScrollWebView;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import appinfo.AppInfo2;

@NBSInstrumented
public class WebViewHolder extends WebContentView implements View.OnTouchListener {

    /**
     * This is compared against a difference of MotionEvent y values, so it is in pixels: a
     * 50-pixel drag moves the toolbar, a 30-pixel one does not.
     */
    public static final int MIN_SCROLL_DISTANCE = 44;

    public View toolbarView;
    public SmartRefreshLayout refreshLayout;
    public WebView webView;
    public GestureDetector gestureDetector;
    public WebClient webClient;
    public View loadingView;
    public TextView loadingMessageView;
    public View reloadView;
    public TextView debugView;

    /**
     * Holds the raw screen y of the last press, set in onDown, unlike scrollDeltaY, which is
     * measured from view-relative positions.
     */
    public float downY;
    public float scrollDeltaY;
    /**
     * Reset on each press and set on the first qualifying scroll, which limits onScrollToolbar to
     * one call per gesture.
     */
    public boolean toolbarMoved;

    public WebViewHolder(View rootView, WebClient webClient) {
        this.webClient = webClient;
        bindViews(rootView);
        initListeners();
    }

    @Override
    public View getToolbarView() {
        return toolbarView;
    }

    @Override
    public float getDownY() {
        return downY;
    }

    @Override
    public float getScrollDeltaY() {
        return scrollDeltaY;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (loadingMessageView != null) {
            loadingMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideReload() {
        if (reloadView != null) {
            reloadView.setVisibility(View.GONE);
        }
        if (debugView != null) {
            debugView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isToolbarMoved() {
        return toolbarMoved;
    }

    @Override
    public void setRefreshEnabled(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enable);
        }
    }

    @Override
    public void showLoading(String message, boolean canCancel) {
        // Hiding the reload and debug views first keeps loading and error UI from showing
        // together.
        hideReload();
        if (loadingView != null) {
            loadingView.setClickable(canCancel);
            loadingView.setFocusable(canCancel);
            loadingView.setVisibility(View.VISIBLE);
        }
        if (loadingMessageView != null) {
            loadingMessageView.setText(message);
            // Reading the text back, rather than testing message, also covers a null message,
            // which TextView stores as empty text; an empty or null message hides the message
            // view.
            final CharSequence errorMessage = loadingMessageView.getText();
            boolean showError = errorMessage != null && errorMessage.length() > 0;
            loadingMessageView.setVisibility(showError ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The debug text is shown only when AppInfo2.isDebug() is true; otherwise only the
     * reload view appears.
     */
    @Override
    public void showReloadError(String errorMessage) {
        // Unlike showLoading, this does not hide the loading view; a caller that needs that must
        // call hideLoading itself.
        if (reloadView != null) {
            reloadView.setVisibility(View.VISIBLE);
        }
        if (AppInfo2.isDebug() && debugView != null) {
            debugView.setText(errorMessage);
            final CharSequence errorMessageDebug = debugView.getText();
            boolean showError = errorMessageDebug != null && errorMessageDebug.length() > 0;
            debugView.setVisibility(showError ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // gestureDetector is created in the same step that registers this listener on the WebView,
        // so it is non-null here. The listener returns false from onDown and onScroll, so those
        // touches are not consumed and the WebView still scrolls.
        return gestureDetector.onTouchEvent(event);
    }

    public final void bindViews(View rootView) {
        // toolbar
        toolbarView = rootView.findViewById(R.id.web_view_fragment_toolbar);
        // refreshLayout
        refreshLayout = rootView.findViewById(R.id.web_view_fragment_refresh_layout);
        // webContent
        webView = rootView.findViewById(R.id.web_view_fragment_web_view);

        // loading view
        loadingView = rootView.findViewById(R.id.web_view_fragment_loading_view);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // loading message view
        loadingMessageView = rootView.findViewById(R.id.web_view_fragment_loading_message_view);
        if (loadingMessageView != null) {
            loadingMessageView.setVisibility(View.GONE);
        }

        // reloadView
        reloadView = rootView.findViewById(R.id.web_view_fragment_reload_view);
        if (reloadView != null) {
            reloadView.setVisibility(View.GONE);
        }

        // web debug
        debugView = rootView.findViewById(R.id.tvDebug);
        if (debugView != null) {
            debugView.setVisibility(View.GONE);
        }
    }

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            downY = e.getRawY();
            toolbarMoved = false;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!toolbarMoved) {
                try {
                    // A positive delta means the finger moved down from the press. Any exception
                    // here is ignored and leaves toolbarMoved false, so a later scroll event in
                    // the same gesture can still report.
                    float delta = e2.getY() - e1.getY();
                    // 滑动距离不足时不做响应
                    if (Math.abs(delta) > MIN_SCROLL_DISTANCE) {
                        scrollDeltaY = delta;
                        toolbarMoved = true;
                        if (callback != null) {
                            callback.onScrollToolbar(delta);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // This is sent on every scroll event, whether or not the toolbar moved, so the
            // callback can track the page position continuously.
            if (callback != null) {
                callback.onWebViewScroll(webView);
            }
            return false;
        }
    };

    public final void initListeners() {
        if (webView != null) {
            gestureDetector = new GestureDetector(gestureListener);
            webView.setOnTouchListener(this);
            webView.setLongClickable(true);
        }
        if (webView instanceof ScrollWebView) {
            ((ScrollWebView) webView).setExtractTextListener(this::dispatchExtractedText);
        }
        if (refreshLayout != null) {
            // The lambda parameter shadows the field and is the layout that fired the refresh.
            refreshLayout.setOnRefreshListener(refreshLayout -> triggerClientEvent(refreshLayout));
        }
        if (reloadView != null) {
            hideReload();
            reloadView.setOnClickListener(this::onReloadClicked);
        }
    }

    private void dispatchExtractedText(String text) {
        if (webClient != null) {
            webClient.onTextExtracted(text);
        }
    }

    private void triggerClientEvent(RefreshLayout refreshLayout) {
        if (webClient != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The page receives CLIENT_TRIGGER_EVENT with payload {"eventCode":1}, and the
                // refresh indicator is then finished after a 100 ms delay without waiting for the
                // page.
                jsonObject.put("eventCode", 1);
                webClient.callbackToJs("CLIENT_TRIGGER_EVENT", jsonObject.toString());
                refreshLayout.finishRefresh(100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onReloadClicked(View view) {
        // The instrumentation enter and exit calls bracket the reload, so the click is recorded
        // around it.
        NBSActionInstrumentation.onClickEventEnter(view);
        if (webClient != null) {
            webClient.reload();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
