/*
 * Screen where the user chooses between an image watermark and a text watermark for a source image
 * passed in as parcelable params. Setup waits on a storage permission request, and only a grant
 * leads to binding views, attaching listeners and loading the preview. A denial leaves the screen
 * without click handling. The image path goes through the external picker, and the view model
 * turns the returned Uri into a file path before the editor opens. The text path opens the editor
 * directly, and both forward the same params and wait for a result that can finish this screen.
 */
package com.elnoren.imageeditlibrary.watermark.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.CWatermark;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;
import com.elnoren.imageeditlibrary.watermark.ui.viewmodel.WatermarkViewModel;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.error.ErrorMessages;
import app.util4.CommonUtils2;
import permission.PermissionRequester;

@NBSInstrumented
public class WatermarkSelectActivity extends BaseActivity implements CToolbar.OnActionClickListener, View.OnClickListener {
    /**
     * Request codes that tell the two results apart in onActivityResult, so they must differ from
     * each other.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 0x1001;
    public static final int REQUEST_CODE_WATERMARK = 0x1002;
    public NBSTraceUnit _nbs_trace;


    /**
     * Key under which WatermarkParams is read from the launching intent and forwarded to the
     * editor.
     */
    public static final String EXTRA_PARAMS = "params";
    //标题栏
    public CToolbar toolbar;
    //原图显示
    public ImageView sourceImage;
    //图片水印
    public TextView imageWatermarkButton;
    //文字水印
    public TextView textWatermarkButton;

    /**
     * Stays null when the launching intent has no params, and is then forwarded as null by both
     * launch methods.
     */
    public WatermarkParams params;
    public WatermarkViewModel viewModel;

    /**
     * Builds a new drawable on each call, so each button gets its own instance: white fill, 4dp
     * corners and a 1dp blue outline, with dp converted to pixels for this context.
     */
    public final GradientDrawable createButtonBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setCornerRadius(DimensionUtils.dpToPx(this, 4));
        background.setStroke((int) DimensionUtils.dpToPx(this, 1), Color.parseColor("#0099FF"));
        background.setShape(GradientDrawable.RECTANGLE);
        return background;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_watermark_activity_select);
        viewModel = new ViewModelProvider(this).get(WatermarkViewModel.class);
        // The views are set up only inside the granted branch, so every later use of the view
        // fields depends on this grant.
        new PermissionRequester(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        start();
                    } else {
                        CxToast.makeText(this, "请开启存储权限").show();
                    }
                }, throwable -> {
                    CxToast.makeText(this, ErrorMessages.getMessage(throwable)).show();
                    onBackPressed();
                });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters: initEvent and initData both use views that initView looks up first.
     */
    public final void start() {
        initView();
        initEvent();
        initData();
    }

    public final void initEvent() {
        toolbar.setOnActionClickListener(this);
        imageWatermarkButton.setOnClickListener(this);
        textWatermarkButton.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The picked file goes in the "path" extra, and mark_mode 0 here versus 1 in
     * startTextWatermark is the only other difference between the two launches.
     */
    public final void startImageWatermark(String imagePath) {
        Intent intent = new Intent(this, WatermarkActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putExtra("path", imagePath);
        intent.putExtra("mark_mode", 0);
        startActivityForResult(intent, REQUEST_CODE_WATERMARK);
    }

    public final void startTextWatermark() {
        Intent intent = new Intent(this, WatermarkActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putExtra("mark_mode", 1);
        startActivityForResult(intent, REQUEST_CODE_WATERMARK);
    }

    /**
     * Returns silently when no API is registered or it yields no Uri. The LiveData is observed
     * with this activity as owner, and the editor opens only for a non-blank path, so a failed
     * conversion leaves the screen unchanged.
     */
    public final void performPickImage(Intent data) {
        if (CWatermark.getInstance().getApi() == null) {
            return;
        }
        Uri uri = CWatermark.getInstance().getApi().getImageUri(data);
        if (uri == null) return;
        viewModel.loadFileFromUri(uri).observe(this, file -> {
            if (CommonUtils2.isNotBlank(file)) {
                startImageWatermark(file);
            }
        });
    }

    /**
     * Does nothing without a registered API; otherwise the picker's answer comes back under
     * REQUEST_CODE_PICK_IMAGE.
     */
    public final void pickImage() {
        if (CWatermark.getInstance().getApi() == null) {
            return;
        }
        CWatermark.getInstance().getApi().startImagePicker(this, REQUEST_CODE_PICK_IMAGE);
    }

    public final void initData() {
        params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        // Missing params or a blank image URL skip loading and leave the preview empty.
        if (params == null || CommonUtils2.isBlank(params.getImageUrl())) return;
        final String imageUrl = params.getImageUrl();
        // Posted so it runs after layout, when the ImageView has a measured size; run any earlier,
        // width and height could still be 0. The measured size goes to override so Glide targets
        // the view's size instead of the source's.
        sourceImage.post(() -> {
            int imageWidth = sourceImage.getWidth();
            int imageHeight = sourceImage.getHeight();
            RequestOptions options = new RequestOptions().override(imageWidth, imageHeight)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .apply(options)
                    .into(sourceImage);
        });
    }

    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("添加水印");

        sourceImage = (ImageView) findViewById(R.id.iv_source);

        imageWatermarkButton = (TextView) findViewById(R.id.tv_image);
        imageWatermarkButton.setText("图片水印");
        imageWatermarkButton.setBackground(createButtonBackground());

        textWatermarkButton = (TextView) findViewById(R.id.tv_text);
        textWatermarkButton.setText("文字水印");
        textWatermarkButton.setBackground(createButtonBackground());
    }

    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        // Only the left toolbar action is handled, and it acts as back; other actions are ignored.
        if (v == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, are ignored for both requests.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                performPickImage(data);
            }
        } else if (requestCode == REQUEST_CODE_WATERMARK) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing "success" extra counts as false, which keeps this screen open so the
                // user can choose again.
                boolean success = data.getBooleanExtra("success", false);
                if (success) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Compares by reference with the fields set in initView.
        if (v == imageWatermarkButton) {
            pickImage();
        } else if (v == textWatermarkButton) {
            startTextWatermark();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides wrap the super call in tracing hooks and otherwise defer to the base
     * class.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
