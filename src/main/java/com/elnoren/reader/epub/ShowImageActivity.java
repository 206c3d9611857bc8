/*
 * Shows one image file in a zoomable SubsamplingScaleImageView. onCreate reads the path from the
 * FILE_PATH_KEY extra, closes at once if it is empty, and otherwise decodes the file into a bitmap
 * and shows it. Tapping the image or pressing back closes the activity with a fade animation. The
 * lifecycle overrides only add tracing calls around the standard behaviour.
 */
package com.elnoren.reader.epub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.reader.R;
import com.elnoren.reader.util.DeviceUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

@NBSInstrumented
public class ShowImageActivity extends AppCompatActivity {
    /**
     * Intent extra key the caller must set to the image's file path.
     */
    public static final String FILE_PATH_KEY = "filePath";
    public SubsamplingScaleImageView imageView;
    public String filePath;

    /**
     * 图片被点击，默认为关闭图片
     */
    private void onImageClicked(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Does nothing if the activity is finishing or the file is null or missing; otherwise it
     * records the absolute path and decodes the whole file into one bitmap before handing it to
     * the view.
     */
    public final void loadImage(final File f) {

        if (isFinishing()) {
            return;
        }

        if (null == f || !f.exists()) {
            return;
        }
        filePath = f.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 2;
        Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeFile(f.getAbsolutePath(), options);
        imageView.setImage(ImageSource.bitmap(bmp));
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Runs after finish, so both back presses and image taps leave with the same fade pair.
        overridePendingTransition(R.anim.lib_reader_popup_alpha_in, R.anim.lib_reader_popup_alpha_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        DeviceUtils.setFullScreenFlags(this, false, true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_reader_activity_show_image);

        imageView = (SubsamplingScaleImageView) findViewById(R.id.iv_reader);
        filePath = getIntent().getStringExtra(FILE_PATH_KEY);
        if (TextUtils.isEmpty(filePath)) {
            onBackPressed();
            // The trace started at the top is ended on this early exit as well, so each way out of
            // onCreate closes it.
            NBSAppInstrumentation.activityCreateEndIns();		return;
        }
        loadImage(new File(filePath));
        // The tap-to-close listener is attached only after the path check passes; the early return
        // skips it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onImageClicked(view);
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
