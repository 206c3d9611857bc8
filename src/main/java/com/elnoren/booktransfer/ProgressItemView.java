/*
 * One row of the transfer progress list; inflating its layout runs onFinishInflate, which binds
 * the child views and wires the cancel button. The owner then calls setpInfo to fill title and
 * direction and setpControl to supply the listener, and later updateProgress redraws the bar.
 * Cancel goes through cancelItem to cancelTransfer, which picks the listener callback by
 * direction.
 */
package com.elnoren.booktransfer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.book.FormatUtil;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ProgressItemView extends LinearLayout {
    public ProgressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public ProgressItemView(Context context) {
        super(context);
        this.context=context;
    }
    public TextView titleView;
    public TextView directionView;
    public ProgressBar progressBar;
    public TextView progressText;
    public Button cancelButton;
    public Context context;
    public ProgressInfo info;
    /**
     * Runs from onFinishInflate, so these fields stay null until the layout has been inflated.
     */
    public final void bindViews() {
        titleView=(TextView) findViewById(R.id.tv_booktitle);
        directionView=(TextView) findViewById(R.id.tv_transfer_direction);
        progressBar=(ProgressBar) findViewById(R.id.pb_progress);
        progressText=(TextView) findViewById(R.id.tv_progress);
        cancelButton=(Button) findViewById(R.id.btn_cancel);
    }
    public  SendStatusListener control;
    /**
     * Needs setpInfo and setpControl to have run first; direction 0 calls onSendError and any
     * other value onSendStatus, each with the transfer's SSID.
     */
    public final void cancelTransfer() {
        // 0 = sending, otherwise receiving
        if(info.getTransfer_direction()==0)
            control.onSendError(info.getSsid());
        else
            control.onSendStatus(info.getSsid());

    }
    /**
     * 用来更新进度条以及当前进度-值
     */
    public void setProgressValues(int property,int maxValue)
    {
        // Max is set first because ProgressBar clamps progress to the current max, so setting
        // progress first could cut it against a smaller, stale max.
        progressBar.setMax(maxValue);
        progressBar.setProgress(property);
        progressText.setText(FormatUtil.formatSize(property)+"/"+FormatUtil.formatSize(maxValue));
    }
    public void updateProgress(ProgressInfo pInfo) {
        // curProgress becomes the bar position and bookSize its maximum.
        setProgressValues(pInfo.getCurProgress(), pInfo.getBookSize());
    }
    /**
     * 返回当前显示进度的更新值
     */
    public ProgressInfo getpInfo() {
        return info;
    }
    public static void cancelItem(ProgressItemView progressItemView) {
        progressItemView.cancelTransfer();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                cancelItem(ProgressItemView.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setpControl(SendStatusListener pControl) {
        this.control = pControl;
    }

    /**
     * 初始化进度显示控件的progressInfo
     */
    public void setpInfo(ProgressInfo pInfo) {
        this.info = pInfo;
        // titleView and directionView must already be bound, so this only works after inflation;
        // direction 0 shows the send label, any other value the accept label.
        titleView.setText(getResources().getString(R.string.book_title, pInfo.getBookTitle()));
        directionView.setText(pInfo.getTransfer_direction()==0?R.string.send:R.string.accept);
    }
}
