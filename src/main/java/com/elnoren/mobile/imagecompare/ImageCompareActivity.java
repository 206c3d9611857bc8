/*
 * Lets the user pick two images from a horizontal strip to compare side by side, and mirrors each
 * choice to a cast screen. Images come from three sources: the launching intent's "imageList"
 * extra, local picker results via onActivityResult, and cloud files via cloudFilesObserver. All of
 * them go into the view model's image list, which the adapter displays. The view model's image1
 * and image2 slots map to cast positions 1 and 2. Selecting an image fills the first empty slot,
 * deselecting clears the matching slot, and each change sends a JSON command through
 * ClassCastScreenManager.
 */
package com.elnoren.mobile.imagecompare;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.imagecompare.model.ImageItem;
import com.elnoren.mobile.imagecompare.viewmodel.ImageCompareViewModel;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastImageController;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.util4.CommonUtils2;

import imagecompare.ImagePicker;

import screencast.classroom.ScreenCastStarter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 图片对比界面
 */
@SuppressWarnings("all")
public class ImageCompareActivity extends BaseActivity {

    /**
     * Request codes passed to ImagePicker.showSourceMenu, which come back to onActivityResult and
     * are forwarded to parseResult.
     */
    public static final int REQUEST_PICK_IMAGE = 0xFF30;
    public static final int REQUEST_PICK_CLOUD_FILE = 0xFF31;

    public CToolbar toolbar;
    public ImageView itemImage1;
    public TextView itemText1;
    public ImageView itemImage2;
    public TextView itemText2;
    public RecyclerView recyclerView;
    public ScreenCastImageController screenControl;
    /**
     * Created by openImagePicker the first time the menu is shown; while it is null,
     * onActivityResult ignores every result.
     */
    public ImagePicker compareManager;

    public ImageCompareViewModel viewModel;
    public ImageSelectedAdapter adapter;

    /**
     * Set in onCreate and cleared once the first focus gain opens the picker, so the menu pops up
     * once per activity creation rather than on every focus change.
     */
    public boolean pendingCompareInit = false;
    /**
     * Maps cast-control gestures to ScreenCastStarter modes: laser with mode 2 dispatches 1,
     * spotlight with mode 2 dispatches 2, and any other mode or the end of a touch dispatches 0.
     * It is attached only when initScreenCast finds status 1.
     */
    public ScreenCastImageController.OptionListener screenControlListener = new ScreenCastImageController.OptionListener() {
        @Override
        public void onLaserPainter(int mode) {
            if (mode == 2) {
                ScreenCastStarter.getInstance().dispatchMode(1);
            } else {
                ScreenCastStarter.getInstance().dispatchMode(0);
            }
        }

        @Override
        public void onSpotlight(int mode) {
            if (mode == 2) {
                ScreenCastStarter.getInstance().dispatchMode(2);
            } else {
                ScreenCastStarter.getInstance().dispatchMode(0);
            }
        }

        @Override
        public void onCompare() {

        }

        @Override
        public void onZoomOut() {

        }

        @Override
        public void onZoomIn() {

        }

        @Override
        public void onRotate() {

        }

        @Override
        public void onTouchEnd() {
            ScreenCastStarter.getInstance().dispatchMode(0);
        }
    };

    /**
     * Each lifecycle override wraps its super call in instrumentation begin and end hooks, so the
     * measured span includes the framework work.
     */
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so layout inflation and view setup below are
        // measured up to activityCreateEndIns.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBarStyle(getWindow(), Color.BLACK, false);
        setContentView(R.layout.layout_image_compare);
        // The ViewModel holds the image list and both slots and outlives configuration changes, so
        // it must exist before initData, which checks whether that list is already filled.
        viewModel = new ViewModelProvider(this).get(ImageCompareViewModel.class);
        pendingCompareInit = true;
        // Order matters: initData uses the views found by initView, and initScreenCast changes
        // screenControl, which initView hides by default.
        initView();
        initData();
        initScreenCast();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        toolbar = findViewById(R.id.top_bar);
        toolbar.getLeftAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_img_back, 0, 0, 0);
        toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_image_add,0);
        toolbar.getBottomLine().setVisibility(View.GONE);
        toolbar.getRightAction2().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarActionListener);

        itemImage1 = findViewById(R.id.iv_item1);
        itemText1 = findViewById(R.id.tv_item1);
        itemImage2 = findViewById(R.id.iv_item2);
        itemText2 = findViewById(R.id.tv_item2);

        itemImage1.setOnClickListener(itemClickListener);
        itemImage2.setOnClickListener(itemClickListener);

        recyclerView = findViewById(R.id.rv_images);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        screenControl = findViewById(R.id.screen_control);
        screenControl.setVisibility(View.GONE);
    }

    public final void initData() {
        ArrayList<ImageItem> intentList;
        intentList = getIntent().getParcelableArrayListExtra("imageList");
        List<ImageItem> adapterData = viewModel.getImages();

        // Intent items are taken only while the view model's list is empty, so a recreated
        // activity reuses the retained list and slots instead of seeding them again. Example: an
        // intent with three images gets positions 0, 1 and 2. Image 0 fills slot 1 and image 1
        // fills slot 2; both are marked selected and sent as open commands, and image 2 stays
        // unselected.
        if (intentList != null && !intentList.isEmpty() && adapterData.isEmpty()) {
            adapterData.addAll(intentList);
            for (int i = 0; i < adapterData.size(); i++) {
                adapterData.get(i).setPosition(i);
            }

            adapterData.get(0).setSelected(true);
            viewModel.setImage1(adapterData.get(0));
            sendCommand(buildOpenCommand(adapterData.get(0), 1));
            loadPreview(adapterData.get(0), itemImage1, itemText1);

            if (adapterData.size() > 1) {
                adapterData.get(1).setSelected(true);
                viewModel.setImage2(adapterData.get(1));
                loadPreview(adapterData.get(1), itemImage2, itemText2);
                sendCommand(buildOpenCommand(adapterData.get(1), 2));
            }
        } else {
            // Restore path: only the slots that still hold an image are redrawn, and empty slots
            // are left as inflated.
            if (viewModel.getImage1() != null) {
                loadPreview(viewModel.getImage1(), itemImage1, itemText1);
            }
            if (viewModel.getImage2() != null) {
                loadPreview(viewModel.getImage2(), itemImage2, itemText2);
            }
        }

        adapter = new ImageSelectedAdapter(this, adapterData);
        adapter.setItemListener(new ImageSelectedAdapter.SelectionListener() {
            @Override
            public void onItemClick(int position, ImageItem preImageItem) {
                preImageItem.setPosition(position);
                if (preImageItem.isSelected()) {
                    // Deselect: a reference comparison finds which slot held this item; that slot
                    // is cleared, the cast is told to cancel its position, and the slot's text
                    // shows again.
                    if (preImageItem == viewModel.getImage1()) {
                        viewModel.setImage1(null);
                        sendCommand(buildCancelCommand(1));
                        resetItemView(itemImage1, itemText1);
                    } else if (preImageItem == viewModel.getImage2()) {
                        viewModel.setImage2(null);
                        sendCommand(buildCancelCommand(2));
                        resetItemView(itemImage2, itemText2);
                    }
                } else {
                    // Select: slot 1 is filled first, then slot 2; with both full nothing changes
                    // here, since the adapter blocks that case once the reported count reaches its
                    // maximum.
                    if (viewModel.getImage1() == null) {
                        viewModel.setImage1(preImageItem);
                        sendCommand(buildOpenCommand(preImageItem, 1));
                        loadPreview(preImageItem, itemImage1, itemText1);
                    } else if (viewModel.getImage2() == null) {
                        viewModel.setImage2(preImageItem);
                        sendCommand(buildOpenCommand(preImageItem, 2));
                        loadPreview(preImageItem, itemImage2, itemText2);
                    }
                }
            }

            @Override
            public int getSelectedCount() {
                // The adapter compares this value with MAX_SELECT_COUNT to refuse new selections.
                return viewModel.getImageCount();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns a map whose single "data" entry is a JSON string. Example: buildOpenCommand(item, 2)
     * gives a JSON object with cmd "openImageCompareScreen" and a content object holding position
     * 2 and imageSrcUrl set to the item's URL.
     */
    public final HashMap<String, Object> buildOpenCommand(ImageItem item, int pos) {
        HashMap<String, Object> dataMap = new HashMap<>();
        JSONObject data = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            content.put("position", pos);
            content.put("imageSrcUrl", item.getImageUrl());

            data.put("cmd", "openImageCompareScreen");
            data.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dataMap.put("data", data.toString());
        return dataMap;
    }

    /**
     * Same shape as buildOpenCommand, but the URL is optional; onBackPressed passes null, so only
     * the position is sent.
     */
    public final HashMap<String, Object> buildCloseCommand(ImageItem item, int pos) {
        HashMap<String, Object> dataMap = new HashMap<>();
        JSONObject data = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            content.put("position", pos);
            if (item != null) {
                content.put("imageSrcUrl", item.getImageUrl());
            }

            data.put("cmd", "closeImageCompareScreen");
            data.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dataMap.put("data", data.toString());
        return dataMap;
    }

    /**
     * Same shape again, carrying only the slot position; it is sent when an image is deselected
     * from that slot.
     */
    public final HashMap<String, Object> buildCancelCommand(int pos) {
        HashMap<String, Object> dataMap = new HashMap<>();
        JSONObject data = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            content.put("position", pos);
            data.put("cmd", "cancleOneImageCompare");
            data.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dataMap.put("data", data.toString());
        return dataMap;
    }

    /**
     * Every open, cancel and close command passes through here; this method does not check the
     * cast status that initScreenCast reads.
     */
    public final void sendCommand(HashMap<String, Object> param) {
        ClassCastScreenManager.getInstance().sendMapRequest(param);
    }

    public final void initScreenCast() {
        // Only status 1 shows the cast control, switched to compare mode, with its drag view reset
        // and the gesture listener attached; for any other status it stays hidden.
        int status = ClassCastScreenManager.getInstance().getStatus();
        if (status == 1) {
            screenControl.setCompare(true);
            screenControl.resetDragView();
            screenControl.setOnOptionListener(screenControlListener);
            screenControl.setVisibility(View.VISIBLE);
        }
    }
    public Observer<List<Object>> cloudFilesObserver = new Observer<List<Object>>() {
        @Override
        public void onChanged(@Nullable List<Object> files) {
            // Each cloud file becomes a new ImageItem holding only its preview URL, with no
            // position or selection set here.
            List<ImageItem> list = new ArrayList<>();
            // the picker delivers cloud disk files
            for (DalneTiaFile1 critique : (List<DalneTiaFile1>) (List) files) {
                String url = critique.getPreviewUrl();
                ImageItem item = new ImageItem();
                item.setImageUrl(url);
                list.add(item);
            }
            appendSelectedImages(list);
        }
    };

    public final void openImagePicker() {
        // Built once with both request codes and the cloud observer, then reused on every later
        // call; the menu is anchored to the toolbar.
        if (compareManager == null) {
            compareManager = ImagePicker.create()
                    .showSourceMenu(
                            this,
                            REQUEST_PICK_IMAGE,
                            REQUEST_PICK_CLOUD_FILE,
                            cloudFilesObserver
                    );
        }
        compareManager.showMenuAt(toolbar);
    }

    public final void appendSelectedImages(List<ImageItem> items) {
        // Null or empty results are ignored. New items are added to the end of the view model's
        // image list, the source initData hands to the adapter, and the whole strip is redrawn.
        if (items == null || items.isEmpty()) {
            return;
        }
        viewModel.getImages().addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If no picker has been created there is nothing to parse. Otherwise the parsed result is
        // observed with the activity as lifecycle owner, and the images are appended when they
        // arrive.
        if (compareManager != null) {
            compareManager.parseResult(this, requestCode, resultCode, data).observe(this, new Observer<List<ImageItem>>() {
                @Override
                public void onChanged(@Nullable List<ImageItem> files) {
                    appendSelectedImages(files);
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Opens the picker menu on the first focus gain after onCreate, then clears the flag so
        // later focus changes leave it alone.
        if (hasFocus && pendingCompareInit) {
            openImagePicker();
            pendingCompareInit = false;
        }
    }

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // The left action goes back; the second right action, which initView shows with an add
            // icon, opens the picker menu again.
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction2()) {
                openImagePicker();
            }
        }
    };

    /**
     * A pos of 0 picks slot 1 and any other value picks slot 2. The method returns early when both
     * slots are empty or the chosen image's URL is blank. Otherwise it opens the viewer over every
     * image URL in list order, starting at the chosen image's stored position.
     */
    public final void openTopicViewer(int pos) {
        if (viewModel.getImage2() == null && viewModel.getImage1() == null) {
            return;
        }
        ImageItem targetImage = pos == 0 ? viewModel.getImage1() : viewModel.getImage2();
        if (CommonUtils2.isBlank(targetImage.getImageUrl())) {
            return;
        }
        List<String> urls = new ArrayList<>();
        for (ImageItem item : viewModel.getImages()) {
            urls.add(item.getImageUrl());
        }
        TopicImageViewerActivity.openUrlsWithCompare(this, urls, targetImage.getPosition(), true, false);
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    };

    @Override
    public void onBackPressed() {
        // After the normal back handling, a close command for position 1 with no URL is sent to
        // the cast screen.
        super.onBackPressed();
        sendCommand(buildCloseCommand(null, 1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void loadPreview(ImageItem item, ImageView imageView, TextView prefixText) {
        String path = item.getImageUrl();
        if (path.startsWith("http://") || path.startsWith("https://")) {

        } else {
            if (item.getImageUrl().startsWith("file://")) {
                path = item.getImageUrl();
            } else {
                path = "file://" + item.getImageUrl();
            }
        }
        ImageLoader2.loadImage(this, path, imageView, R.drawable.bg_img_default);
        // resetItemView undoes this step, hiding the image and showing the slot's text again.
        imageView.setVisibility(View.VISIBLE);
        prefixText.setVisibility(View.GONE);
    }

    public final void resetItemView(ImageView imageView, TextView prefixText) {
        // Resource 0 clears the drawable, so a deselected slot does not keep showing the old
        // picture.
        imageView.setImageResource(0);
        imageView.setVisibility(View.GONE);
        prefixText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to the gesture instrumentation before normal dispatch, and the
        // dispatch result is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
