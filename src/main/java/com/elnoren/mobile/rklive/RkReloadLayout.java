/*
 * Shows a reload prompt with an error message and a reload button, and hands button taps to an
 * optional listener. The constructors all inflate the child views through initView, so the setters
 * and getErrorInfo can use errorInfoView as soon as the object exists.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class RkReloadLayout extends RelativeLayout {

    /**
     * Set once in initView. It is the only child view kept after construction, and every text
     * setter and getter goes through it.
     */
    public TextView errorInfoView;
    /**
     * Null until setOnReloadListener is called. While it is null, a tap on the reload button does
     * nothing.
     */
    public OnReloadListener reloadListener;

    public RkReloadLayout(Context context) {
        super(context);
        initView();
    }

    public RkReloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RkReloadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating into this attaches the layout as children of this view. After that, findViewById
     * searches those children for the reload button and the error text.
     */
    public final void initView() {
        inflate(getContext(), R.layout.view_rk_reload, this);
        TextView reloadView = (TextView) findViewById(R.id.reload);
        errorInfoView = (TextView) findViewById(R.id.error_info);
        reloadView.setOnClickListener(v -> onReloadClick(v));
    }

    private void onReloadClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (reloadListener != null) {
            reloadListener.onReload();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public RkReloadLayout setErrorInfo(CharSequence text) {
        errorInfoView.setText(text);
        return this;
    }

    public RkReloadLayout setErrorTextColor(int color) {
        // The argument is a color resource id, not a color value, because it is resolved through
        // getResources().getColor. For that reason, pass an R.color constant.
        errorInfoView.setTextColor(getResources().getColor(color));
        return this;
    }

    public CharSequence getErrorInfo() {
        return errorInfoView.getText();
    }

    public void setOnReloadListener(OnReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public interface OnReloadListener {
        void onReload();
    }
}
