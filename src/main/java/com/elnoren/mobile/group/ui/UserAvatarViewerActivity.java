/*
 * Full-screen activity that shows one user avatar. It takes "imageUrl" from the intent's "args"
 * bundle and loads the original-size bitmap with Glide into a PhotoView. A single tap closes the
 * screen, and a double tap toggles between 1x and 2x zoom. A failed load shows a placeholder that
 * retries when tapped. A long press on a loaded bitmap opens a popup that saves it to the gallery.
 * The lifecycle and touch overrides wrap their super calls with tracing instrumentation.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import uk.co.senab.photoview.PhotoView;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.format.PhotoUrlHelper;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * 查看用户头像
 *
 */
@NBSInstrumented
public class UserAvatarViewerActivity extends BaseActivity {

    public Bundle args;
    public RelativeLayout containerLayout;
    public PhotoView imageView;
    public ProgressBar loadingBar;

    public String imageUrl;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both the fullscreen flag and FLAG_LAYOUT_NO_LIMITS are set or cleared together; onCreate
     * calls this before super.onCreate.
     */
    public final void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public final void initView() {
        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        // The container plays the scale animation once, as the view is built.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_user_avatar);
        containerLayout.startAnimation(animation);
        imageView = findViewById(R.id.ivImage);
        loadingBar = findViewById(R.id.pbLoading);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A zoom range of 1x to 2x matches the two steps the double tap toggles between.
        imageView.setMinimumScale(1.0f);
        imageView.setMaximumScale(2.0f);
        imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale below 2 jumps to 2 and 2 returns to 1; e.g. a pinch to 1.5 followed by
                // a double tap gives 2.
                if (imageView.getScale() < 2f) {
                    imageView.setScale(2f);
                } else {
                    imageView.setScale(1f);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Returning false leaves the other events of the double-tap gesture to the view's
                // default handling.
                return false;
            }
        });
        // 加载头像
        loadAvatar();
    }

    public final void loadAvatar(){
        imageUrl = PhotoUrlHelper.toOriginalSizeUrl(imageUrl);

        // Integer.MIN_VALUE is Glide's original-size value, so the bitmap is not downsampled to
        // the view size; dontAnimate drops the transition.
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .override(Integer.MIN_VALUE);

        Glide.with(this).asBitmap().apply(options)
                .load(imageUrl).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                // A result arriving after the activity starts finishing is ignored, so views are
                // not touched.
                if (isFinishing()) {
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                // The long-press save is attached only for a valid, unrecycled bitmap.
                if (resource != null && !resource.isRecycled() && imageView != null) {
                    imageView.setImageBitmap(resource);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    setupLongClick(resource);
                }
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                // Clears the retry listener left by an earlier failure and shows the progress bar
                // for the new attempt.
                imageView.setOnClickListener(null);
                imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (isFinishing()) {
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                // The failure image goes into the background, and tapping it calls loadAvatar
                // again for a retry.
                imageView.setBackgroundResource(R.drawable.ic_default_image_load_failed);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        loadAvatar();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
    }

    public final void setupLongClick(final Bitmap avatar) {
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                // The event is consumed only while the bitmap is still unrecycled; otherwise false
                // lets other handling run.
                if (avatar != null && !avatar.isRecycled()) {
                    showSavePopup(avatar);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return true;
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
        });
    }

    public final void showSavePopup(final Bitmap bitmap) {
        View rootView = LayoutInflater.from(this).inflate(R.layout.pw_put_image_to_gallery, null);
        // A focusable popup covering the whole window; tapping its background container or Cancel
        // dismisses it, while Save dismisses it and then saves the bitmap.
        final PopupWindow pw = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        pw.setOutsideTouchable(false);
        pw.setAnimationStyle(com.gartetor.R.style.popup_window);
        rootView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The anchor is looked up in the activity's layout, not the popup's; the popup is also
        // registered with PopupManager.
        pw.showAtLocation((View) findViewById(R.id.viewContainer), Gravity.CENTER, 0, 0);
        PopupManager.getInstance().addPopup(pw);
        Button save = (Button) rootView.findViewById(R.id.btnSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                pw.dismiss();
                ImageLoader2.saveImage(UserAvatarViewerActivity.this, bitmap);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button cancel = (Button) rootView.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                pw.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts first, and the window flags are set before super.onCreate and
        // setContentView.
        NBSTraceEngine.startTracing(this.getClass().getName());
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar_viewer);
        // The intent must carry an "args" bundle; without it, getString is called on null.
        args = getIntent().getBundleExtra("args");
        imageUrl = args.getString("imageUrl");
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // Like the other lifecycle overrides below, this only brackets the super call with
        // instrumentation hooks.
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
