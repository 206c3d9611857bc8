/*
 * Collects a freeze request against an account. The user picks one reason from a string-array
 * list, may write a remark, and attaches up to nine images from the camera or the album. Images
 * live in selectedImages, while displayItems is the adapter's list: it mirrors them plus a
 * trailing add tile while there is room. Submitting compresses each image to a JPEG file, builds a
 * multipart form and posts it through UserAboutViewModel.updateAuthUser, observing its loading,
 * success and error states. On a result of 1 the activity returns RESULT_OK and finishes, and each
 * finished or failed upload deletes the compressed files.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.upload.FileRequestBody;
import com.elnoren.mobile.dalnetia.upload.UploadProgressListener;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.bean.ReportItem;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.ReportImageAdapter;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageSizeUtil;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import app.error.ErrorMessages;

import asynctask.AsyncTasks;

import resource.cache.AppStorage;

import ui.bottomoptions.BottomOptionsWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.MultipartBody;

/**
 * 冻结个人账号
 **/
@NBSInstrumented
public class FreezePersonActivity extends BaseActivity {
    /**
     * Camera result mode that onCameraResult accepts; any other getOptMode value is ignored.
     */
    public static final int CAPTURE_MODE = 1;
    /**
     * Request codes that onActivityResult uses to route album and camera results to their
     * handlers.
     */
    public static final int REQUEST_ALBUM = 0xFFD1;
    public static final int REQUEST_CAMERA = 0xFFD2;
    /**
     * Length limit enforced by the EditText filter; the counter text shows the same limit as the
     * literal "/500", so both must change together.
     */
    public static final int MAX_TEXT_LENGTH = 500;
    /**
     * Upper bound, in pixels, that scaleBitmap brings the shorter side of a decoded image down to.
     */
    public static final int MAX_IMAGE_SIZE = 1080;

    /**
     * Target account id read from the launching bundle and sent as "fpuid"; the sender's own id is
     * read from AccountManager at submit time.
     */
    public String puid;
    /**
     * Total image limit across camera and album; it also decides whether the add tile is shown.
     */
    public int maxImages = 9;

    /**
     * Created lazily on the first showPicker call and reused afterwards.
     */
    public BottomOptionsWindow pickerDialog;
    /**
     * Add tile appended after the images while fewer than maxImages are selected; list code finds
     * and removes it by identity.
     */
    public ReportItem addItem;
    /**
     * Paths of the compressed files attached to the latest request, deleted once the upload
     * finishes or fails.
     */
    public ArrayList<String> tempPaths;

    public UserAboutViewModel viewModel;

    public CToolbar toolbar;
    public View parentView;
    public View loadingView;
    public LinearLayout typeContainer;
    public RecyclerView imageRecycler;
    public EditText inputText;
    public TextView textCount;

    /**
     * Reason labels and their inflated rows, index-aligned, both filled in initTypeViews.
     */
    public String[] reportTypes = null;
    public View[] typeViews = null;

    /**
     * selectedImages holds only real images; displayItems is the list handed to the adapter and is
     * rebuilt or extended from selectedImages on each change.
     */
    public List<ReportItem> selectedImages;
    public List<ReportItem> displayItems;
    public ReportImageAdapter imageAdapter;

    /**
     * Label of the tapped reason row, sent as the "type" form field.
     */
    public String selectedType;
    public Handler uiHandler = new Handler();

    /**
     * Set on the first reason tap and never cleared; updateSubmitState reads this flag, not
     * selectedType.
     */
    public boolean typeSelected = false;

    public NBSTraceUnit nbsTraceUnit;

    /**
     * Left action goes back and right action submits; in both cases the soft keyboard is then
     * hidden for parentView.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
                ImageLoader2.hideSoftInput(FreezePersonActivity.this.getApplicationContext(), parentView);
            } else if (action == toolbar.getRightAction()) {
                submit();
                ImageLoader2.hideSoftInput(FreezePersonActivity.this.getApplicationContext(), parentView);
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override wraps its super call in networkbench begin and end markers.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeze_person);

        // The launch intent must carry a bundle under "args"; without it a toast is shown and the
        // activity finishes before any view setup, with the end marker still emitted before
        // returning.
        Bundle bundle = getIntent().getBundleExtra("args");
        if(bundle == null){
            CxToast.makeText(this, "冻结失败").show();
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // addItem must exist before initView, because initImageList puts it into the display list.
        viewModel = new ViewModelProvider(this).get(UserAboutViewModel.class);
        puid = bundle.getString("puid");
        addItem = ReportItem.createAdd();

        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wires all views; the submit action starts disabled and grey until updateSubmitState enables
     * it.
     */
    public final void initView() {
        parentView = findViewById(R.id.parentView);
        toolbar = findViewById(R.id.viewTitleBar);
        toolbar.setTitle(R.string.freeze_title);
        toolbar.getRightAction().setActionText(R.string.submit);
        toolbar.getRightAction().setTextSize(14f);
        toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        toolbar.getRightAction().setEnabled(false);
        toolbar.setOnActionClickListener(toolbarListener);
        loadingView = findViewById(R.id.viewLoading);
        reportTypes = getResources().getStringArray(R.array.type_freeze);
        typeContainer = findViewById(R.id.llReportType);
        imageRecycler = findViewById(R.id.rvSelectedImage);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        imageRecycler.setLayoutManager(linearLayoutManager);
        inputText = findViewById(R.id.etInputText);
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
        textCount = findViewById(R.id.tvTextCount);
        TextView tvImgUploadTip = findViewById(R.id.tvImgUploadTip);
        String tipStr = getString(R.string.report_uploadimg_tag);
        SpannableString spannableString = new SpannableString(tipStr);
        // Span offsets are fixed character indices: index 6 to the end is grey and index 10 alone
        // is red, so the report_uploadimg_tag string must be at least 11 characters long or
        // setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 6, tipStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0000")), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvImgUploadTip.setText(spannableString);
        // Listener and list setup run last because they use inputText, reportTypes and
        // typeContainer found above.
        setupInputListeners();
        initTypeViews();
        initImageList();
    }

    public final void setupInputListeners() {
        // When the text can scroll, the parent is told not to intercept touches so a drag scrolls
        // the EditText instead of an enclosing container; ACTION_UP releases that request.
        // Returning false keeps the EditText's own touch handling.
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.etInputText) {
                    if (isScrollable(inputText)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @
            Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @
            Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against the limit; with the length filter it ranges
                // from 0 to 500.
                textCount.setText(s.length() + "/500");
            }

            @
            Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化类型列表
     */
    public final void initTypeViews() {
        // One row per reason label; click handlers receive the row view, so selectType identifies
        // the tapped row by comparing views.
        typeViews = new View[reportTypes.length];

        for (int i = 0; i < reportTypes.length; i++) {
            View typeView = LayoutInflater.from(this).inflate(R.layout.item_reporttype_view, null);
            TextView tvType = typeView.findViewById(R.id.tvReport);
            tvType.setText(reportTypes[i]);

            typeView.setOnClickListener(new View.OnClickListener() {
                @
                Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // typeSelected is set before updateSubmitState so the button can enable on
                    // this very tap; selectType then records the label.
                    typeSelected = true;
                    updateSubmitState();
                    selectType(v);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The first row hides its divider so no line sits above the top entry.
            if (i == 0) {
                View divideLine = typeView.findViewById(R.id.divideLine);
                divideLine.setVisibility(View.GONE);
            }

            typeContainer.addView(typeView);
            typeViews[i] = typeView;
        }
    }

    /**
     * Start state: no images, and a display list holding only the add tile.
     */
    public final void initImageList() {
        selectedImages = new ArrayList<>();
        displayItems = new ArrayList<>();
        displayItems.add(addItem);

        imageAdapter = new ReportImageAdapter(this, displayItems);
        imageAdapter.setItemListener(new ReportImageAdapter.ItemActionListener() {
            @
            Override
            public void onItemClick(int position) {

            }

            @
            Override
            public void onAddClick() {
                showPicker();
            }

            @
            Override
            public void onDelete(int position) {
                removeImageAt(position);
            }
        });

        imageRecycler.setAdapter(imageAdapter);
    }

    /**
     * Rebuilds displayItems from selectedImages and re-appends the add tile while the display
     * count is under maxImages; with 8 images the list ends as 8 images plus the tile, with 9 it
     * has no tile.
     */
    public final void addImage(ReportItem item) {
        selectedImages.add(item);
        displayItems.clear();
        displayItems.addAll(selectedImages);
        if (displayItems.size() < maxImages) {
            displayItems.add(addItem);
        }

        imageAdapter.notifyDataSetChanged();
        scrollToLatestImage();
        updateSubmitState();
    }

    /**
     * Same rebuild after removal; the adapter position indexes selectedImages directly, which
     * lines up because the add tile is always appended after the images.
     */
    public final void removeImageAt(int position) {
        selectedImages.remove(position);

        displayItems.clear();
        displayItems.addAll(selectedImages);
        if (displayItems.size() < maxImages) {
            displayItems.add(addItem);
        }
        imageAdapter.notifyDataSetChanged();
        updateSubmitState();
    }

    /**
     * Extends the list in place: the tile is removed, the new items appended, and the tile put
     * back only while the total stays below maxImages. With 7 selected and 2 new the total is 9,
     * so no tile returns. An empty list changes nothing, not even the button state.
     */
    public final void addImages(List<ReportItem> items) {
        if (items.size() > 0) {
            if (displayItems.contains(addItem)) {
                displayItems.remove(addItem);
            }

            selectedImages.addAll(items);
            displayItems.addAll(items);
            if (selectedImages.size() < maxImages) {
                displayItems.add(addItem);
            }

            imageAdapter.notifyDataSetChanged();
            scrollToLatestImage();
            updateSubmitState();
        }
    }

    /**
     * Runs 200 ms later and asks the layout manager to scroll toward the end of the adapter,
     * bringing the newest image and the add tile into view.
     */
    public final void scrollToLatestImage() {
        uiHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @
            Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                LinearLayoutManager layoutManager = (LinearLayoutManager) imageRecycler.getLayoutManager();
                layoutManager.smoothScrollToPosition(imageRecycler, null, imageAdapter.getItemCount());
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200L);
    }

    /**
     * Enabled only with at least one image and a reason chosen; the colour turns blue only on the
     * change from disabled to enabled, while disabling always resets it to grey.
     */
    public final void updateSubmitState() {
        if (selectedImages == null || selectedImages.isEmpty() || !typeSelected) {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        } else {
            if (!toolbar.getRightAction().isEnabled()) {
                toolbar.getRightAction().setEnabled(true);
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
            }
        }
    }

    /**
     * The dialog and its listener are built once; each call then shows it at the bottom of
     * parentView. Options are matched by title text against the same string resources used in
     * getPickOptions.
     */
    public final void showPicker() {
        if (pickerDialog == null) {
            pickerDialog = new BottomOptionsWindow();
            pickerDialog.show(this, getPickOptions());
            pickerDialog.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
                @
                Override
                public void onTitleClick(String title) {
                    if (Objects.equals(getResources().getString(R.string.choose_camera), title)) {
                        addCameraImage();
                    } else if (Objects.equals(getResources().getString(R.string.choose_pick), title)) {
                        openAlbum();
                    }
                }

                @
                Override
                public void onCancel() {

                }
            });
        }
        pickerDialog.showAtBottom(parentView);
    }

    public final List<String> getPickOptions() {
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.choose_camera));
        items.add(getResources().getString(R.string.choose_pick));

        return items;
    }

    /**
     * Passes the URIs of images already chosen as the preselected list, with maxImages as the
     * overall cap, so the album result stands for the full selection; items with null data are not
     * passed.
     */
    public final void openAlbum() {
        List<Uri> selectedUris = new ArrayList<>();
        for (ReportItem image : selectedImages) {
            if (image.getData() != null) {
                selectedUris.add(image.getData());
            }
        }

        AlbumSelector.newBuilder().selectMode(0)
                .selectedMaxCount(maxImages)
                .selectedList(selectedUris)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity(this, REQUEST_ALBUM);
    }

    /**
     * The camera may only fill the remaining slots: with 6 images and a limit of 9 it is launched
     * with 3, and at 9 or more a toast is shown and nothing opens.
     */
    public final void addCameraImage() {
        if (selectedImages.size() >= maxImages) {
            CxToast.makeText(this, "亲，您添加的图片数量已经达到限制了哦~").show();
            return;
        }

        int maxCaptureCount = maxImages - selectedImages.size();
        launchCamera(maxCaptureCount);
    }

    /**
     * The parameter shadows the maxImages field and carries the remaining count. While a voice
     * call is active the camera is given a single-option message.
     */
    public final void launchCamera(int maxImages) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(maxImages);
        if(VoiceCallManager.hasInstance()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        builder.withStatus(257);

        JCameraConfig config = builder.build();
        JCameraActivity.startFromActivity(this, config, REQUEST_CAMERA);
    }

    @
    Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.getResult(data);
                onAlbumResult(result);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                onCameraResult(result);
            }
        }
    }

    /**
     * An empty selection returns early and keeps the current images; otherwise the URIs are loaded
     * into items that then replace the whole list.
     */
    public final void onAlbumResult(AlbumResult result) {
        List<Uri> selectedUris = result.getSelectedList();
        if (selectedUris.isEmpty()) return;
        loadUris(selectedUris).observe(this, new Observer<List<ReportItem>>() {
            @
            Override
            public void onChanged(List < ReportItem > reportItems) {
                onAlbumImagesLoaded(selectedUris, reportItems);
            }
        });
    }

    public final void onCameraResult(JCameraResult result) {
        if (result == null || result.getOptMode() != CAPTURE_MODE) {
            return;
        }

        List<Uri> selectedUris;
        // Media URIs are used unless CommonUtils2.anyCollectionEmpty reports them empty, in which
        // case image URIs are used. Camera images are appended, not substituted for the current
        // list.
        if(CommonUtils2.anyCollectionEmpty(result.getMediaUris())){
            selectedUris = result.getImageUris();
        }else{
            selectedUris = result.getMediaUris();
        }
        if (selectedUris != null && !selectedUris.isEmpty()) {
            loadUris(selectedUris).observe(this, new Observer<List<ReportItem>>() {
                @
                Override
                public void onChanged(List < ReportItem > reportItems) {
                    onCameraImagesLoaded(reportItems);
                }
            });
        }
    }

    /**
     * A null list, which convertToReportItems returns for null files, adds nothing.
     */
    private void onCameraImagesLoaded(List<ReportItem> reportItems) {
        if (reportItems == null) return;
        addImages(reportItems);
    }

    private void onAlbumImagesLoaded(List<Uri> uris, List<ReportItem> reportItems) {
        if (reportItems == null) return;

        // uris is the album result's own list, cleared once its items are loaded.
        uris.clear();
        selectedImages.clear();
        // the album result holds the whole selection, so the shown list is rebuilt too
        displayItems.clear();
        addImages(reportItems);
    }

    /**
     * Copies each file's URI into an image item and sets its name; null input gives null, which
     * the load callbacks treat as nothing loaded, and an empty input gives an empty list.
     */
    public static List<ReportItem> convertToReportItems(List<UriFile> uriFiles) {
        if (uriFiles != null) {
            List<ReportItem> items = new ArrayList<>();
            for (UriFile uriFile : uriFiles) {
                ReportItem item = ReportItem.createImage(uriFile.getUri());
                item.setName(uriFile.getName());
                items.add(item);
            }
            
            return items;
        }

        return null;
    }

    /**
     * Ends a submit attempt: hides the loading view, re-enables submit and deletes the compressed
     * files.
     */
    public final void resetLoading() {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        deleteTempFiles();
    }

    /**
     * Deletes only paths recorded by attachImages; paths whose files no longer exist are skipped,
     * and delete results are ignored.
     */
    public final void deleteTempFiles() {
        if (tempPaths != null && !tempPaths.isEmpty()) {
            for (int i = 0; i < tempPaths.size(); i++) {
                File f = new File(tempPaths.get(i));
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * A missing reason shows a toast; no images returns silently, a case the disabled button
     * normally prevents. Submit is disabled before compression so a second tap can't start another
     * upload.
     */
    public final void submit() {
        if(CommonUtils2.isBlank(selectedType)){
            CxToast.makeText(this, "请先选择您要冻结的原因").show();
            return;
        }

        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }

        toolbar.getRightAction().setEnabled(false);
        // Compression runs as a task from AsyncTasks.executeParallel, whose LiveData delivers a
        // CallData that onImagesCompressed checks.
        compressAndUpload(selectedImages).observe(this, new Observer<CallData<List<ReportItem>>>() {
            @
            Override
            public void onChanged(CallData < List < ReportItem >> listCallData) {
                onImagesCompressed(listCallData);
            }
        });
    }

    /**
     * Each failure point (a failed or null task, no compressed files, or no request body) ends in
     * resetLoading; only a complete chain reaches the network call.
     */
    private void onImagesCompressed(CallData<List<ReportItem>> result) {
        if (result == null || !result.isSuccess()) {
            resetLoading();
            return;
        }

        List<ReportItem> items = result.getData();
        if (items == null || items.isEmpty()) {
            resetLoading();
            return;
        }
        MultipartBody body = buildRequestBody(items);
        if (body == null) {
            resetLoading();
            return;
        }

        // A new observer is attached on each submit to the fresh LiveData returned by the view
        // model.
        viewModel.updateAuthUser(body).observe(this, resource -> handleUploadState(resource));
    }

    private void handleUploadState(Resource2<ResponseResult> resource) {
        // Loading keeps submit disabled and shows the overlay; success hands off to
        // handleFreezeResult, which does its own cleanup; error shows a message derived from the
        // throwable and resets.
        if (resource.isLoading()) {
            toolbar.getRightAction().setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
        } else if (resource.isSuccess()) {
            handleFreezeResult(resource.data);
        } else if (resource.isError()) {
            CxToast.makeText(FreezePersonActivity.this.getApplicationContext(), ErrorMessages.getMessage(resource.throwable)).show();
            resetLoading();
        }
    }

    /**
     * Maps each emission of the UriFile loader's file list to ReportItems.
     */
    public final LiveData<List<ReportItem>> loadUris(List<Uri> uris) {
        return Transformations.map(UriFile.factory().getLoader().loadFiles(this, uris), ui -> convertToReportItems(ui));
    }

    public final LiveData<CallData<List<ReportItem>>> compressAndUpload(List<ReportItem> items) {
        return AsyncTasks.executeParallel(() -> compressImages(items)).execute();
    }

    /**
     * Compresses items in order and keeps only those whose output path is non-blank and exists on
     * disk, so images that fail are dropped without notice; kept items get their compress path set
     * in place.
     */
    private List<ReportItem> compressImages(List<ReportItem> items) throws Exception {
        List<ReportItem> result = new ArrayList<>();
        for (ReportItem item : items) {
            String compressPath = saveCompressedImage(item.getData());
            if (CommonUtils2.isBlank(compressPath)) continue;
            File f = new File(compressPath);
            if (!f.exists()) continue;

            item.setCompressPath(compressPath);
            result.add(item);
        }

        return result;
    }

    public String saveCompressedImage(Uri src) {
        // Output goes to the app's "images" directory under a millisecond timestamp name. Decoding
        // is sampled first and then scaled, and the bitmap is saved as JPEG at quality 80. A
        // failed save returns null; after an OutOfMemoryError the path is still returned, and
        // compressImages keeps it only if the file exists. The bitmap is recycled whatever
        // happens.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(AppStorage.getInstance().getDirectory2("images"), fileName);
        String filePath = file.toString();
        Bitmap dstBitmap = null;
        try {
            dstBitmap = decodeSampled(src);
            dstBitmap = scaleBitmap(dstBitmap);

            boolean compressSuccess = ImageLoader2.saveBitmap(dstBitmap, filePath, Bitmap.CompressFormat.JPEG, 80);
            if (!compressSuccess) {
                filePath = null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            if (dstBitmap != null) {
                dstBitmap.recycle();
            }
        }

        return filePath;
    }

    /**
     * Two passes over one descriptor: the first reads only bounds, the second decodes with a
     * sample size of the shorter side divided by 1080 in integer division, width being used for
     * squares. A 4000×3000 image has shorter side 3000, so scale is 3000/1080 = 2; 1920×1080 keeps
     * scale 1 because 1080 is not above the limit. A null descriptor or any exception gives null,
     * and the descriptor is closed in the finally block.
     */
    public Bitmap decodeSampled(Uri uri) {
        final int maxSideLength = 1080;
        ParcelFileDescriptor fd = null;
        try {
            fd = getContentResolver().openFileDescriptor(uri, "r");
            if (fd == null) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            int scale = 1;
            if (outHeight < outWidth) {
                if (outHeight > maxSideLength) {
                    scale = outHeight / maxSideLength;
                }
            } else {
                if (outWidth > maxSideLength) {
                    scale = outWidth / maxSideLength;
                }
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            options.inPurgeable = true;
            options.inInputShareable = true;
            return NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Brings the shorter side down to MAX_IMAGE_SIZE when larger, using height for landscape and
     * width for portrait or square. Continuing the example above, sampling by 2 gives about
     * 2000×1500, and height 1500 above 1080 goes to scaleByHeight. Smaller images come back
     * unchanged; null or recycled input gives null.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                bitmap = ImageSizeUtil.scaleByHeight(bitmap, MAX_IMAGE_SIZE);
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                bitmap = ImageSizeUtil.scaleByWidth(bitmap, MAX_IMAGE_SIZE);
            }
        }

        return bitmap;
    }

    /**
     * Form fields: "puid" is the signed-in user, "fpuid" the target from the bundle and sent only
     * when not blank, "sign_ban" is always "1", "type" is the reason label and "remark" the typed
     * text. Any exception while building, including one from attachImages, yields null.
     */
    public final MultipartBody buildRequestBody(List<ReportItem> items) {
        MultipartBody body = null;
        try {
            String text = inputText.getText().toString();
            String toPuid = puid;
            // This local shadows the field, whose value was copied into toPuid above.
            String puid = AccountManager.getInstance().getAccount().getPuid();

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("puid", puid + "");
            if(!CommonUtils2.isBlank(toPuid)) {
                builder.addFormDataPart("fpuid", toPuid + "");
            }
            builder.addFormDataPart("sign_ban", "1");
            builder.addFormDataPart("type", selectedType);
            //当选择其他原因后，输入内容为空，则以原因作为备注
            if(TextUtils.equals(getString(R.string.group_report_qt), selectedType) && CommonUtils2.isBlank(text)){
                text = selectedType;
            }
            builder.addFormDataPart("remark", text);

            attachImages(builder, items);

            body = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    public final String getLocalPath(AlbumItem image) {
        if (image != null && !CommonUtils2.isBlank(image.getMediaPath())) {
            String mediaPath = image.getMediaPath();
            if (mediaPath.startsWith("file://")) {
                mediaPath = mediaPath.substring(7);
            }
            if (CommonUtils2.isBlank(mediaPath)) {
                return null;
            }
            if (new File(mediaPath).exists()) {
                return mediaPath;
            }
        }
        return null;
    }

    /**
     * Each compressed file becomes a "files" part named after the file, and blank or missing paths
     * are skipped. tempPaths is replaced on every call, so it refers only to the latest request's
     * files.
     */
    public final void attachImages(MultipartBody.Builder builder, List<ReportItem> items) throws Exception {
        tempPaths = new ArrayList<>();
        String path;
        for (ReportItem item : items) {
            path = item.getCompressPath();
            if (CommonUtils2.isBlank(path)) continue;

            File file = new File(path);
            if (!file.exists()) continue;
            FileRequestBody body = new FileRequestBody(file, new UploadProgressListener() {
                @
                Override
                public void onProgress(long totalLength, long uploadedLength, boolean isCompleted) {

                }
            });

            tempPaths.add(path);
            builder.addFormDataPart("files", file.getName(), body);
        }
    }

    /**
     * Cleanup runs first, whatever the outcome. A result of 1 counts as success: the server
     * message or a default toast is shown, and the caller receives RESULT_OK with "freezeResultu"
     * set to true inside an "args" bundle before the activity finishes. Any other result shows the
     * error message or a default and keeps the screen open for another try.
     */
    public final void handleFreezeResult(ResponseResult result) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        deleteTempFiles();

        if (result == null) {
            CxToast.makeText(FreezePersonActivity.this, ErrorMessages.getMessage(new ApiDataEmptyException())).show();
        } else {
            //处理响应结果
            if(result.getResult() == 1) {
                String message = result.getMsg();
                CxToast.makeText(FreezePersonActivity.this, CommonUtils2.isBlank(message) ? "冻结成功" : message).show();
                Intent data = new Intent();
                Bundle args = new Bundle();
                args.putBoolean("freezeResultu", true);
                data.putExtra("args", args);
                setResult(RESULT_OK, data);
                finish();
            }else{
                String errorMessage = result.getErrorMsg();
                CxToast.makeText(FreezePersonActivity.this, CommonUtils2.isBlank(errorMessage) ? "冻结失败" : errorMessage).show();
            }
        }
    }

    /**
     * Compares the text layout height with the EditText's inner height (view height minus compound
     * top and bottom padding); a difference of zero means the text fits exactly and the method
     * returns false.
     */
    public final boolean isScrollable(EditText editText) {
        int offset = editText.getScrollY();
        EditText subEditText = editText;
        Layout layout = subEditText.getLayout();
        int height = layout.getHeight() - (subEditText.getHeight() - subEditText.getCompoundPaddingTop() - subEditText.getCompoundPaddingBottom());
        if (height == 0) {
            return false;
        }

        if (offset > 0 || offset < height - 1) {
            return true;
        }

        return false;
    }

    /**
     * Walks all rows: the tapped row shows its check icon and its label becomes selectedType, and
     * every other row hides its icon, so one reason is marked at a time.
     */
    public final void selectType(View typeView) {
        for (int i = 0; i < typeViews.length; i++) {
            View item = typeViews[i];

            TextView tvReport = item.findViewById(R.id.tvReport);
            ImageView ivReport = item.findViewById(R.id.ivReport);
            if(typeView == item) {
                ivReport.setVisibility(View.VISIBLE);
                selectedType = tvReport.getText().toString();
            }else{
                ivReport.setVisibility(View.GONE);
            }
        }
    }
}
