/*
 * Shows a centered, vertical status panel with a loading spinner, a status message and one action
 * button, inflated from view_live_status into the layout itself. Every constructor runs initView,
 * so the child view fields are set before any setter is called. Setters return the view so calls
 * can be chained, and a tap on the button reports onFinish to the listener, if one is set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LiveStatusView extends LinearLayout {

    public ProgressBar progressBar;

    public TextView statusText;

    public Button    operateButton;

    /**
     * Callback for the action button; its only event is onFinish.
     */
    public interface LiveStatusListener {
        void onFinish();
    }

    public LiveStatusListener liveStatusListener;

    public LiveStatusView(Context context) {
        super(context);
        initView();
    }

    public final void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with this view as the parent attaches the layout's views as children, which
        // the findViewById calls below depend on.
        View.inflate(getContext(), R.layout.view_live_status, this);

        progressBar = (ProgressBar) findViewById(R.id.pb_loading);

        statusText = (TextView) findViewById(R.id.tv_status);

        operateButton = (Button) findViewById(R.id.btn_status_operate);
        operateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before a listener is registered is ignored.
                if (liveStatusListener != null) {
                    liveStatusListener.onFinish();
                }
            }
        });
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the context's
     * resources.
     */
    public LiveStatusView setStatusBackgroundColor(int colorResId) {
        setBackgroundColor(getContext().getResources().getColor(colorResId));
        return this;
    }

    public LiveStatusView setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
        return this;
    }

    public LiveStatusView setStatusTextResource(int strResId) {
        statusText.setText(strResId);
        return this;
    }

    public LiveStatusView setStatusText(CharSequence text) {
        statusText.setText(text);
        return this;
    }

    public LiveStatusView setOperateVisibility(int visibility) {
        operateButton.setVisibility(visibility);
        return this;
    }

    public LiveStatusView setStatusTextVisibility(int visibility) {
        statusText.setVisibility(visibility);
        return this;
    }

    public void setOnLiveStatusListener(LiveStatusListener liveStatusListener) {
        this.liveStatusListener = liveStatusListener;
    }

    public LiveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
