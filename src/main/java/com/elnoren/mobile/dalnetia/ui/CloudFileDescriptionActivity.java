/*
 * Shows a fixed help screen with a title, a visible description block and two preset tips, plus a
 * left button that closes it. onCreate inflates the layout and then calls initView, which looks up
 * the views, makes the title and description visible and sets the tip texts. The tracing agent's
 * begin and end calls wrap each lifecycle step, touch dispatch and the click handler.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudTextView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CloudFileDescriptionActivity extends BaseActivity implements View.OnClickListener {
    public Button btnLeft;
    public TextView tvTitle;
    public CloudTextView tvTip1;
    public CloudTextView tvTip2;
    public TextView tvTip3;
    public View description_layout;
    public NBSTraceUnit traceUnit;

    /**
     * Hard-coded tip texts set on the first two tip views; the third tip view is looked up but
     * keeps whatever the layout gives it.
     */
    public static final String TIP_TEXT_1 = "在电脑端登录蓝海网站个人空间（登录地址：i.lanhai.example），在“电脑同步云盘”页面上传文件";
    public static final String TIP_TEXT_2 = "在电脑上下载安装“蓝海云盘”客户端软件（下载地址：pan.lanhai.example），拷贝文件至“电脑同步云盘”文件夹";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation, including initView, falls
        // inside the traced span.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_description);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Must run after setContentView, since every findViewById reads the inflated layout; the title
     * is read from string resources, while the tips come from the constants above.
     */
    public final void initView() {
        btnLeft = findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        String title = this.getResources().getString(R.string.bookCollections_PCSyncCloudDrive);
        tvTitle.setText(title);

        tvTip1 = findViewById(R.id.tvTip1);
        tvTip2 = findViewById(R.id.tvTip2);
        tvTip3 = findViewById(R.id.tvTip3);

        description_layout = findViewById(R.id.description_layout);
        description_layout.setVisibility(View.VISIBLE);

        tvTip1.setText(TIP_TEXT_1);
        tvTip2.setText(TIP_TEXT_2);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        // The enter and exit calls wrap the whole handler; only the left button is handled, and it
        // finishes the activity directly rather than going through back handling.
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.btnLeft) {
            this.finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
