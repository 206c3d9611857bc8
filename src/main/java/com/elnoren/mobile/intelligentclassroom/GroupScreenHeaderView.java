/*
 * Header above the screen list, with a field for typing an IP, a scan button and a network label.
 * The activity reads the typed text through getIp, sets the label text and its visibility, and
 * receives scan clicks through a single listener.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class GroupScreenHeaderView extends LinearLayout {

    public EditText inputIp;
    public TextView networkText;
    public OnScanClickListener screenListener;

    public GroupScreenHeaderView(Context context) {
        this(context, null);
    }

    public GroupScreenHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupScreenHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this LinearLayout itself, so the lookups below search the inflated
     * children.
     */
    public final void initViews() {
        View.inflate(getContext(), R.layout.view_group_screen_header, this);
        inputIp = findViewById(R.id.input_ip);
        TextView scanButton = findViewById(R.id.scan);
        scanButton.setOnClickListener(this::handleScanClick);
        networkText = findViewById(R.id.current_network);
    }

    /**
     * Returns the field's live text, which callers turn into a String with toString.
     */
    public CharSequence getIp() {
        return inputIp.getText();
    }

    public void setNetWork(CharSequence network ) {
        networkText.setText(network);
    }

    /**
     * Takes a string resource ID rather than text.
     */
    public void setNetWork(int resid) {
        networkText.setText(resid);
    }

    public void setNetworkVisibility(int visibility) {
        networkText.setVisibility(visibility);
    }

    /**
     * Does nothing when no listener is set.
     */
    private void handleScanClick(View clicked) {
        NBSActionInstrumentation.onClickEventEnter(clicked);
        if (screenListener != null) {
            screenListener.onScanClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setOnGroupScreenListener(OnScanClickListener screenListener) {
        this.screenListener = screenListener;
    }

    public interface OnScanClickListener {
        void onScanClick();
    }
}
