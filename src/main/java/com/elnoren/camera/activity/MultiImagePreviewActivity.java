/*
 * Shows a set of image Uris, passed in under the "images" extra, as one large image above a
 * horizontal strip of thumbnails. The host can delete images before returning the list. The list
 * and the index mCurrentItem are shared by the toolbar title, the large image, the adapter
 * highlight and the delete action. Each path that changes the selection updates all four together.
 * Confirm returns the list with RESULT_OK, and back returns it with RESULT_CANCELED. Deleting the
 * last image also returns the now empty list with RESULT_OK. onCreate must run initView before
 * initData, because initData writes into the views that initView looks up.
 */
package com.elnoren.camera.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.camera.R;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

/**
 * 预览图片
 */
@NBSInstrumented
public class MultiImagePreviewActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;
    private CToolbar cToolbar;
    private TextView mTvTips;
    private RecyclerView rvImages;
    private TextView mTvConfirm;
    private ImageView mIvImage;
    /**
     * The adapter is handed this same list object, so removals made here show up in the strip once
     * it is notified.
     */
    private ArrayList<Uri> mImageList = new ArrayList<>();
    private ImageSelectedAdapter imageAdapter;
    /**
     * Index of the image shown large and highlighted; -1 means no selection.
     */
    private int mCurrentItem = -1;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.tv_confirm) {
                Intent intent = new Intent();
                // The caller gets the list as edited here, including any deletions.
                intent.putParcelableArrayListExtra("images", mImageList);
                setResult(RESULT_OK, intent);
                finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private CToolbar.OnActionClickListener mActionClickListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                //删除
                deleteImages();
            }
        }
    };

    /**
     * Example: with 3 images and the third one current (index 2), removing it leaves 2 images.
     * mCurrentItem then equals the size, so it steps back to 1 and the title reads "2/2". If the
     * current index is 0, it stays 0 and now points at the image that moved up into that slot.
     */
    private void deleteImages() {
        if (mImageList.isEmpty()) {
            return;
        }
        if (mCurrentItem != -1) {
            mImageList.remove(mCurrentItem);
        }
        if (!mImageList.isEmpty()) {
            // This check applies only when the removed item was the last one; every other index
            // still points into the list.
            if (mCurrentItem == mImageList.size()) {
                mCurrentItem--;
            }
            imageAdapter.setItemSelect(mCurrentItem);
            // The int addition runs before string concatenation, so index 1 of 3 shows as "2/3".
            cToolbar.setTitle(mCurrentItem + 1 + "/" + mImageList.size());
            Glide.with(this).load(mImageList.get(mCurrentItem)).into(mIvImage);
            mIvImage.setVisibility(View.VISIBLE);
            mTvTips.setVisibility(View.GONE);
            cToolbar.getRightAction().setVisibility(View.VISIBLE);
            cToolbar.getTitleView().setVisibility(View.VISIBLE);
            imageAdapter.notifyDataSetChanged();
        } else {
            mIvImage.setVisibility(View.GONE);
            mTvTips.setVisibility(View.VISIBLE);
            cToolbar.getRightAction().setVisibility(View.GONE);
            cToolbar.getTitleView().setVisibility(View.GONE);

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("images", mImageList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If there are no extras or no list, mImageList stays empty.
            ArrayList<Uri> list = bundle.getParcelableArrayList("images");
            if (list != null) {
                mImageList.clear();
                mImageList.addAll(list);
            }
        }
        imageAdapter = new ImageSelectedAdapter(this, mImageList);
        rvImages.setAdapter(imageAdapter);
        imageAdapter.setItemSelect(0);
        mCurrentItem = 0;
        cToolbar.setTitle("1" + "/" + mImageList.size());
        // The first image is shown large and highlighted in the strip, to match mCurrentItem being
        // 0.
        Glide.with(this).load(mImageList.get(0)).into(mIvImage);
        imageAdapter.setItemListener(new ImageSelectedAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, Uri imgUrl) {
                // mCurrentItem is set first so that a later delete removes the thumbnail the user
                // just tapped.
                mCurrentItem = position;
                imageAdapter.setItemSelect(position);
                cToolbar.setTitle(position + 1 + "/" + mImageList.size());
                Glide.with(MultiImagePreviewActivity.this).load(imgUrl).into(mIvImage);
            }
        });
    }

    private void initView() {
        cToolbar = findViewById(R.id.top_bar);
        cToolbar.getLeftAction().setActionIcon(cToolbar.getIconDarkArrowLeft());
        cToolbar.getBottomLine().setVisibility(View.GONE);
        cToolbar.getRightAction().setActionIcon(R.drawable.study_jcamera_icon_delete);
        cToolbar.setOnActionClickListener(mActionClickListener);
        cToolbar.getTitleView().setTextColor(ContextCompat.getColor(this, R.color.study_jcamera_white));
        mIvImage = findViewById(R.id.iv_image);
        mTvTips = findViewById(R.id.tv_tips);
        // The tips view is only shown once every image has been deleted.
        mTvTips.setVisibility(View.GONE);
        mTvConfirm = findViewById(R.id.tv_confirm);
        mTvConfirm.setOnClickListener(mOnClickListener);
        rvImages = findViewById(R.id.rv_images);
        rvImages.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    }

    private void setSystemUI() {
        Window window = getWindow();
        // Drawing the system bar backgrounds lets the app set their colors. Clearing the
        // translucent flag stops the platform scrim from covering the transparent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // ARGB value: a translucent black for the navigation bar.
        int color = 0x1F000000;
        window.setNavigationBarColor(color);
        // These layout flags let the content draw behind the status and navigation bars.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture is reported to the monitoring agent before normal dispatch, and the dispatch
        // result is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("images", mImageList);
        // The result has to be set before super.onBackPressed, because that call finishes the
        // activity.
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_jcamera_layout_image_prview);
        setSystemUI();
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the super call in the monitoring agent's begin and end
        // hooks, so that stage can be timed.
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
