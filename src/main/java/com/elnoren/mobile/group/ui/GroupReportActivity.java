/*
 * Collects a report about a user or piece of content. The caller passes identifiers in an "args"
 * bundle; the user picks one reason from rows built from a string array, may type a description of
 * up to 500 characters, and attaches images from the album picker or the camera screen. Chosen
 * images live in selectedImages, which is mirrored into displayImages with a trailing add
 * placeholder while below the limit; the adapter renders displayImages. Submitting needs a reason
 * and at least one image: images are compressed to JPEG files on a background task, sent as a
 * multipart form through a Retrofit API, and the temporary files are deleted when the response
 * arrives. Picker, loader and network results all come back as LiveData observed with the activity
 * as lifecycle owner.
 */
package com.elnoren.mobile.group.ui;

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
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.UserApi2;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import asynctask.AsyncTasks;
import resource.cache.AppStorage;
import ui.bottomoptions.BottomOptionsWindow;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.upload.FileRequestBody;
import com.elnoren.mobile.dalnetia.upload.UploadProgressListener;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.bean.ReportItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.ImageSizeUtil;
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

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.MultipartBody;

/**
 * 圈子举报
 */
@NBSInstrumented
public class GroupReportActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell album results from camera results.
     */
    public static final int REQUEST_ALBUM = 65489;
    public static final int REQUEST_CAMERA = 65490;

    /**
     * Pixel cap for the shorter side of an uploaded image, used both for the decode sample size
     * and for the final scaling.
     */
    public static final int MAX_IMAGE_SIZE = 1080;
    /**
     * Character cap enforced by the LengthFilter on the input and shown as the denominator of the
     * counter.
     */
    public static final int MAX_TEXT_LENGTH = 500;
    public static final String CLOUD_DISK_TYPE = "dalnetia";

    public NBSTraceUnit traceUnit;

    public CToolbar toolbar;
    public View loadingView;
    // 图片选择源
    public BottomOptionsWindow imageSourceDialog;
    /**
     * Paths of the compressed files attached to the most recent multipart body; rebuilt on each
     * build and deleted in onSubmitResult.
     */
    public ArrayList<String> tempImagePaths;
    // 图片最大限制数量
    public int maxImageCount = 9;

    public View parentView;
    public RecyclerView imageRecyclerView;
    /**
     * 选择的图片
     */
    public List<ReportItem> selectedImages;
    /**
     * 显示的列表项，包含图片项和一个添加按钮
     */
    public List<ReportItem> displayImages;
    /**
     * 添加图标项
     */
    public ReportItem addPlaceholderItem;
    /**
     * The adapter holds the displayImages list object itself, so both lists are mutated in place
     * and notifyDataSetChanged is called instead of creating a new adapter.
     */
    public ReportImageAdapter imageAdapter;


    public String reportType; // 举报类型
    public String puid;      // 被举报人puid
    public String uid;
    /**
     * Sent only when sourceIdstr is empty; getLong gives 0 if the caller omitted it.
     */
    public long sourceId;   // 举报id
    public String sourceContent = "";   // 举报相关内容
    /**
     * When non-empty this replaces the numeric sourceId in the form.
     */
    public String sourceIdstr = "";   // 字符串形式的举报id
    /**
     * Label text of the selected reason row; getReportTypeCode turns it into the numeric code sent
     * to the server.
     */
    public String reportReason; // 举报原因

    /**
     * 举报类型选择项
     */
    public String[] reportTypeNames = null;
    /**
     * Parallel to reportTypeNames: index i holds the inflated row for name i.
     */
    public View[] reportTypeViews = null;
    public LinearLayout reportTypeLayout;
    public EditText inputEditText;
    public TextView textCountView;
    // 是否已选择举报类型
    public boolean readyToSubmit = false;
    /**
     * Created on the thread that constructs the activity and used only to delay the scroll after
     * images are added.
     */
    public Handler handler = new Handler();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is passed to the gesture instrumentation first; the normal dispatch result is
        // returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code; cancelled results or results without data are
        // ignored, leaving the current selection unchanged.
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.getResult(data);
                onAlbumResult(result);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                // The camera screen returns its outcome as a parcelable extra under "data".
                JCameraResult result = data.getParcelableExtra("data");
                onCameraResult(result);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and every exit path calls activityCreateEndIns,
        // which is why the early return below also calls it.
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_report);
        // All input comes in a nested bundle under "args"; without it the screen shows a failure
        // toast and closes.
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle == null) {
            CxToast.makeText(GroupReportActivity.this, "举报失败").show();
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        uid = bundle.getString("uid");
        puid = bundle.getString("puid");
        reportType = bundle.getString("type");
        sourceId = bundle.getLong("sourceId");
        // getString returns null for an absent key, so these two can replace the empty defaults
        // with null; buildRequestBody checks them with isEmpty before use.
        sourceIdstr = bundle.getString("sourceIdstr");
        sourceContent = bundle.getString("sourceContent");

        // Created before initView because initImageAdapter puts this exact instance into
        // displayImages, and later contains/remove calls find it by that identity.
        addPlaceholderItem = ReportItem.createAdd();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The lifecycle overrides below only wrap the superclass calls with instrumentation
        // begin/end hooks.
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

    public final void initView() {
        parentView = findViewById(R.id.parentView);
        toolbar = findViewById(R.id.topBar);
        // The submit action starts disabled and grey; updateSubmitState is the only place that
        // enables it once a reason and an image exist.
        toolbar.setTitle(R.string.topic_Report);
        toolbar.getRightAction().setText(R.string.submit);
        toolbar.getRightAction().setTextSize(14);
        // 默认不可点击
        toolbar.getRightAction().setEnabled(false);
        toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarActionListener);

        loadingView = findViewById(R.id.viewLoading);
        // One reason row is created per entry of this array, so the array length fixes the number
        // of rows.
        reportTypeNames = getResources().getStringArray(R.array.type_report);
        reportTypeLayout = findViewById(R.id.llReportType);
        RecyclerView rvSelectedImage = findViewById(R.id.rvSelectedImage);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Selected images scroll horizontally in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectedImage.setLayoutManager(linearLayoutManager);
        this.imageRecyclerView = rvSelectedImage;

        inputEditText = findViewById(R.id.etInputText);
        // Typed or pasted text beyond 500 characters is cut off by the filter, so the counter
        // never exceeds 500/500.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
        textCountView = findViewById(R.id.tvTextCount);
        TextView tvTip = findViewById(R.id.tvImgUploadTip);
        String tip = getString(R.string.report_uploadimg_tag);
        // The tip string must contain a full-width opening parenthesis and a "*": text from the
        // parenthesis to the end turns grey and the first asterisk red; if either is missing,
        // indexOf gives -1 and setSpan throws.
        int index = tip.indexOf("（");
        SpannableString spannableString = new SpannableString(tip);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF999999"));
        spannableString.setSpan(colorSpan, index, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index2 = tip.indexOf("*");
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#FFFF0000"));
        spannableString.setSpan(colorSpan2, index2, index2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTip.setText(spannableString);
        // Listeners, reason rows and the image adapter are set up after every view they touch has
        // been looked up above.
        setupInputListeners();
        initReportTypeViews();
        initImageAdapter();
    }

    public final String getImagePath(AlbumItem item) {
        if (item != null && !CommonUtils2.isBlank(item.getMediaPath())) {
            String mediaPath = item.getMediaPath();
            if (mediaPath.startsWith("file://")) {
                mediaPath = mediaPath.substring(7);
            }
            if (CommonUtils2.isBlank(mediaPath)) return null;
            File file = new File(mediaPath);
            if (file.exists()) {
                return mediaPath;
            }
        }
        return null;
    }

    public final void initReportTypeViews() {
        reportTypeViews = new View[reportTypeNames.length];
        for (int i = 0; i < reportTypeNames.length; i++) {
            // Rows are inflated without a parent and added to reportTypeLayout one by one in array
            // order.
            View view = LayoutInflater.from(this).inflate(R.layout.item_reporttype_view, null);
            TextView tv = view.findViewById(R.id.tvReport);
            tv.setText(reportTypeNames[i]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Marking a reason as chosen comes before updateSubmitState so the button can
                    // enable at once if images are already attached.
                    readyToSubmit = true;
                    updateSubmitState();
                    selectReportTypeView(v);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The first row hides its divider, so dividers only appear between rows.
            if (i == 0) {
                View viewDivideLine = view.findViewById(R.id.divideLine);
                viewDivideLine.setVisibility(View.GONE);
            }
            reportTypeLayout.addView(view);
            reportTypeViews[i] = view;
        }

    }

    /**
     * Keeps the selection exclusive: only the tapped row shows its check mark, and reportReason
     * takes that row's label; all other rows hide theirs.
     */
    public final void selectReportTypeView(View targetView) {
        for (int i = 0; i < reportTypeViews.length; i++) {
            View v = reportTypeViews[i];
            TextView tv = v.findViewById(R.id.tvReport);
            ImageView iv = v.findViewById(R.id.ivReport);
            if (targetView == v) {
                // 选择的举报类型
                iv.setVisibility(View.VISIBLE);
                reportReason = tv.getText().toString();
            } else {
                iv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The left action goes back and the right action submits; the soft keyboard is hidden after
     * either.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (toolbar.getLeftAction() == action) {
                onBackPressed();
                ImageLoader2.hideSoftInput(getApplicationContext(), parentView);
            } else if (toolbar.getRightAction() == action) {
                submitReport();
                ImageLoader2.hideSoftInput(getApplicationContext(), parentView);
            }
        }
    };


    public final void setupInputListeners() {
        // While the text is scrollable, the parent is asked not to intercept touches so the drag
        // scrolls the text instead of the page, and the request is released on ACTION_UP.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.etInputText) {
                    if (isEditTextScrollable(inputEditText)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Returning false leaves normal EditText handling (cursor, selection, focus) in
                // place.
                return false;
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Counter shows the current length over the cap, e.g. "37/500"; it only updates on
                // text changes.
                textCountView.setText(charSequence.length() + "/" + MAX_TEXT_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Works out whether the text is taller than its visible area. Example: layout height 600, view
     * height 400 with 20 px top and bottom padding gives maxScrollY = 600 - 360 = 240, so any
     * scrollY in 1..238 is scrollable. When the text fits, maxScrollY is 0 or negative and the
     * result is false.
     */
    public final boolean isEditTextScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        int maxScrollY = editText.getLayout().getHeight() - (editText.getHeight() -
                editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        return maxScrollY == 0 ? false : scrollY > 0 || scrollY < maxScrollY - 1;
    }

    /**
     * ItemAdapter 监听
     */
    private final ReportImageAdapter.ItemActionListener itemActionListener = new ReportImageAdapter.ItemActionListener() {
        // Taps on an image do nothing; only the add and delete actions change state.
        @Override
        public void onItemClick(int position) {
        }

        @Override
        public void onAddClick() {
            // The add item only exists while below the limit, so this only opens the source dialog
            // when there is room.
            showImageSourceDialog();
        }

        @Override
        public void onDelete(int position) {
            // Images come before the placeholder in displayImages, so an adapter position on an
            // image is also its index in selectedImages.
            removeImage(position);
        }
    };

    /**
     * The list starts with just the add placeholder, so the strip first shows a single add button.
     */
    public final void initImageAdapter() {
        selectedImages = new ArrayList<>();
        displayImages = new ArrayList<>();
        displayImages.add(addPlaceholderItem);
        imageAdapter = new ReportImageAdapter(this, displayImages);
        imageAdapter.setItemListener(itemActionListener);
        imageRecyclerView.setAdapter(imageAdapter);
    }

    /**
     * 添加数据到 displayImages和selectedImages
     */
    public final void addSelectedImage(ReportItem imageItem) {
        // displayImages is rebuilt from selectedImages, and the placeholder is appended only while
        // below the limit; at 9 images it disappears.
        selectedImages.add(imageItem);
        displayImages.clear();
        displayImages.addAll(selectedImages);
        if (displayImages.size() < maxImageCount) {
            displayImages.add(addPlaceholderItem);
        }
        imageAdapter.notifyDataSetChanged();
        scrollToLastImage();
        updateSubmitState();
    }

    /**
     * Appends in place: the placeholder is removed first so it ends up last again. Example: 7
     * selected plus 2 new gives 9, so no placeholder is added back. An empty list changes nothing.
     */
    public final void addSelectedImages(List<ReportItem> items) {
        if (items.size() > 0) {
            if (displayImages.contains(addPlaceholderItem)) {
                displayImages.remove(addPlaceholderItem);
            }
            selectedImages.addAll(items);
            displayImages.addAll(items);
            if (selectedImages.size() < maxImageCount) {
                displayImages.add(addPlaceholderItem);
            }
            imageAdapter.notifyDataSetChanged();
            scrollToLastImage();
            updateSubmitState();
        }
    }

    /**
     * After removal the placeholder returns whenever the count falls below the limit; the strip
     * does not scroll here.
     */
    public final void removeImage(int position) {
        selectedImages.remove(position);
        displayImages.clear();
        displayImages.addAll(selectedImages);
        if (displayImages.size() < maxImageCount) {
            displayImages.add(addPlaceholderItem);
        }
        imageAdapter.notifyDataSetChanged();
        updateSubmitState();
    }


    /**
     * 显示图片来源选择弹窗
     */
    public final void showImageSourceDialog() {
        // The dialog and its listener are built only once and reused; later calls only show it
        // again.
        if (imageSourceDialog == null) {
            imageSourceDialog = new BottomOptionsWindow();
            imageSourceDialog.show(GroupReportActivity.this, buildImageSourceOptions());
            imageSourceDialog.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
                @Override
                public void onTitleClick(String option) {
                    // The tapped option is matched by its text against the same string resources
                    // that buildImageSourceOptions uses, so the two must stay in step.
                    if (Objects.equals(getResources().getString(R.string.choose_camera), option)) {
                        openCameraIfAllowed();
                    } else if (Objects.equals(getResources().getString(R.string.choose_pick), option)) {
                        openAlbum();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        imageSourceDialog.showAtBottom(parentView);
    }

    public final List<String> buildImageSourceOptions() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.choose_camera));
        list.add(getResources().getString(R.string.choose_pick));
        return list;
    }

    // Start 图片选择查看功能

    public final void openAlbum() {
        // Already chosen URIs are passed as the preselection with the full limit, so the picker
        // returns the complete new selection; this is why onAlbumResult replaces the list instead
        // of appending.
        List<Uri> files = new ArrayList<>();
        for (ReportItem selectedImage : selectedImages) {
            if (selectedImage.getData() != null) {
                files.add(selectedImage.getData());
            }
        }
        AlbumSelector.newBuilder()
                .selectMode(0)
                .selectedImageMaxCount(maxImageCount)
                .selectedList(files)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity(this, REQUEST_ALBUM);
    }


    public final void onAlbumResult(AlbumResult result) {
        final List selectedList = result.getSelectedList();
        // An empty result returns early, so clearing every selection in the picker leaves the
        // current images in place.
        if (selectedList.isEmpty()) {
            return;
        }
        LiveData<List<ReportItem>> liveData = loadImageItems(selectedList);
        liveData.observe(GroupReportActivity.this, items -> replaceSelectedImages(items));
    }

    public final void onCameraResult(JCameraResult result) {
        // Only results with opt mode 1 are handled; media URIs are preferred and image URIs are
        // the fallback when anyCollectionEmpty reports the media list empty.
        if (Objects.nonNull(result) && result.getOptMode() == 1) {
            List medias;
            if (CommonUtils2.anyCollectionEmpty(result.getMediaUris())) {
                medias = result.getImageUris();
            } else {
                medias = result.getMediaUris();
            }
            if (Objects.nonNull(medias) && !medias.isEmpty()) {
                LiveData<List<ReportItem>> liveData = loadImageItems(medias);
                // Camera images are appended, since openCamera already limited the camera to the
                // remaining count.
                liveData.observe(GroupReportActivity.this, items -> appendCameraImages(items));
            }
        }

    }

    private void appendCameraImages(List<ReportItem> imageItems) {
        // A null list, which toReportItems returns for a null loader result, is ignored.
        if (imageItems != null) {
            addSelectedImages(imageItems);
        }
    }

    /**
     * 替换当前已选图片为相册返回列表
     */
    private void replaceSelectedImages(List<ReportItem> imageItems) {
        // Both lists are cleared before addSelectedImages, which also removes the placeholder so
        // it is added back exactly once at the end.
        if (imageItems != null) {
            displayImages.clear();
            selectedImages.clear();
            addSelectedImages(imageItems);
        }
    }

    public final LiveData<List<ReportItem>> loadImageItems(List<Uri> files) {
        // The loader resolves URIs to files asynchronously; Transformations.map converts each
        // emission into report items on delivery.
        LiveData<List<UriFile>> source = UriFile.factory().getLoader().loadFiles(GroupReportActivity.this, files);
        return Transformations.map(source, GroupReportActivity::toReportItems);
    }

    /**
     * Builds one image item per file carrying its URI and display name, in the same order; a null
     * input gives null.
     */
    public static List<ReportItem> toReportItems(List<UriFile> files) {
        if (files != null) {
            List<ReportItem> imageItems = new ArrayList<>();
            for (UriFile item : files) {
                ReportItem imageItem = ReportItem.createImage(item.getUri());
                imageItem.setName(item.getName());
                imageItems.add(imageItem);
            }
            return imageItems;
        }
        return null;
    }

    public final void scrollToLastImage() {
        // The 200 ms delay lets the RecyclerView take in the new items before smoothly scrolling
        // toward the end of the strip.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ((LinearLayoutManager) imageRecyclerView.getLayoutManager()).
                        smoothScrollToPosition(imageRecyclerView, null, imageAdapter.getItemCount());
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200);
    }

    // End 图片选择查看功能

    // Start 图片压缩处理
    public final LiveData<CallData<List<ReportItem>>> compressImagesAsync(List<ReportItem> items) {
        // The worker gets its own copy of the list, so changes made to the selection while
        // compression runs are not seen by it.
        List<ReportItem> snapshot = new ArrayList<>(items);
        // prepareCompressedItems runs on the parallel executor and its result or thrown error
        // comes back wrapped in CallData. The copied list still holds the same ReportItem objects,
        // so setCompressPath writes reach the selection's items.
        return AsyncTasks.executeParallel(() -> {
            return prepareCompressedItems(snapshot);
        }).execute();
    }

    /**
     * Items whose compression fails or whose output file is missing are dropped, so the result can
     * be shorter than the input or empty, and an empty result still counts as success.
     */
    private List<ReportItem> prepareCompressedItems(List<ReportItem> requestItems) throws Throwable {
        List<ReportItem> result = new ArrayList<>();
        for (ReportItem item : requestItems) {
            String path = saveCompressedImage(item.getData());
            if (!CommonUtils2.isBlank(path)) {
                File outputFile = new File(path);
                if (outputFile.exists()) {
                    item.setCompressPath(path);
                    result.add(item);
                }
            }
        }
        return result;
    }

    public String saveCompressedImage(Uri data) {
        // The output file is named after the current time in milliseconds inside the app's images
        // directory.
        String path = new File(AppStorage.getInstance().getDirectory2("images"), System.currentTimeMillis() + ".jpg").toString();
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(data);
            bitmap = scaleBitmap(bitmap);
            // Decodes at a reduced sample size, caps the shorter side, then writes JPEG at quality
            // 80; a failed save returns null.
            if (!ImageLoader2.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 80)) {
                path = null;
            }
        } catch (OutOfMemoryError error) {
            // After an OutOfMemoryError the path is still returned, but no file exists there, so
            // the exists() check in prepareCompressedItems drops the item.
            error.printStackTrace();
            System.gc();
        } finally {
            // The bitmap is recycled on every path because only the file on disk is needed
            // afterwards.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return path;
    }

    /**
     * Caps the shorter side at 1080 px while keeping the aspect ratio. Example: 4000x3000 has the
     * shorter height 3000 > 1080, so it is scaled by height to 1080. Square images take the width
     * branch, and images at or below the cap are returned as they are. Null or recycled input
     * gives null.
     */
    public final Bitmap scaleBitmap(Bitmap photoBM) {
        if (photoBM != null && !photoBM.isRecycled()) {
            int bmWid = photoBM.getWidth();
            int bmHei = photoBM.getHeight();
            if (bmHei < bmWid) {
                if (bmHei > MAX_IMAGE_SIZE) {
                    photoBM = ImageSizeUtil.scaleByHeight(photoBM, MAX_IMAGE_SIZE);
                }
            } else if (bmWid > MAX_IMAGE_SIZE) {
                photoBM = ImageSizeUtil.scaleByWidth(photoBM, MAX_IMAGE_SIZE);
            }

            return photoBM;
        } else {
            return null;
        }
    }

    /**
     * Decodes in two passes over the same descriptor: bounds first, then pixels at a sample size
     * from the shorter side. Example: 4032x3024 gives 3024 / 1080 = 2 by integer division, so the
     * decoder returns about 2016x1512 and scaleBitmap finishes the reduction. Any exception gives
     * null, and the descriptor is closed in finally.
     */
    public Bitmap decodeSampledBitmap(Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;

        try {
            parcelFileDescriptor = this.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor == null) {
                return null;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            int outSampleSize;
            // 先只读取尺寸，按短边计算采样率
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated.
            NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fileDescriptor, null, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            if (outHeight < outWidth) {
                outSampleSize = (outHeight > MAX_IMAGE_SIZE) ? (outHeight / (MAX_IMAGE_SIZE)) : 1;
            } else {
                outSampleSize = (outWidth > MAX_IMAGE_SIZE) ? (outWidth / (MAX_IMAGE_SIZE)) : 1;
            }
            // The flag must be cleared, otherwise the second decode would again return only
            // dimensions.
            options.inJustDecodeBounds = false;
            options.inSampleSize = outSampleSize;
            options.inPurgeable = true;
            options.inInputShareable = true;
            return NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // End 图片压缩处理

    // Start 请求提交

    public final MultipartBody buildRequestBody(List<ReportItem> items) {
        // Any exception while building gives null, which submitReport treats as a failure and
        // answers by restoring the button state.
        try {
            String describe = inputEditText.getText().toString();
            MultipartBody.Builder partBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // The target is identified by puid when present, otherwise by uid.
            if (CommonUtils2.isBlank(puid)) {
                partBuilder.addFormDataPart("uid", "" + uid);
            } else {
                partBuilder.addFormDataPart("puid", "" + puid);
            }
            partBuilder
                    .addFormDataPart("type", reportType);

            int reportTypeCode = getReportTypeCode(reportReason);
            // A non-empty string id takes precedence over the numeric sourceId.
            if (CommonUtils2.isEmpty(sourceIdstr)) {
                partBuilder.addFormDataPart("sourceId", "" + sourceId);
            } else {
                partBuilder.addFormDataPart("sourceIdstr", sourceIdstr);
            }
            if (!CommonUtils2.isEmpty(sourceContent)) {
                partBuilder.addFormDataPart("sourceContent", sourceContent);
            }
            // When the reason maps to code 0 and the description is blank, the reason label is
            // sent as the description, so the field is not sent empty in that case.
            partBuilder.addFormDataPart("reportType", "" + reportTypeCode)
                    .addFormDataPart("reportDescribe",
                            (reportTypeCode == 0 && CommonUtils2.isBlank(describe)) ? reportReason : describe);
            addImageParts(partBuilder, items);
            return partBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * tempImagePaths is recreated on every build, so only the files of the latest body are deleted
     * later. Each compressed file that still exists becomes a "files" part named after the file;
     * the progress callback does nothing.
     */
    public final void addImageParts(MultipartBody.Builder partBuilder, List<ReportItem> items) throws Exception {
        tempImagePaths = new ArrayList<>();
        for (ReportItem item : items) {
            String path = item.getCompressPath();
            if (!CommonUtils2.isBlank(path)) {
                File file = new File(path);
                if (file.exists()) {
                    FileRequestBody requestBody = new FileRequestBody(file, new UploadProgressListener() {
                        @Override
                        public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                        }
                    });
                    tempImagePaths.add(path);
                    partBuilder.addFormDataPart("files", file.getName(), requestBody);
                }
            }
        }
    }

    /**
     * Maps the chosen label to a code from 1 to 8 by comparing it with string resources; a blank
     * or unmatched label gives 0. The labels come from R.array.type_report, so those entries must
     * equal these strings to get a nonzero code.
     */
    public final int getReportTypeCode(String reportReason) {
        int reportType = 0;
        if (CommonUtils2.isBlank(reportReason)) {
            return reportType;
        }
        if (reportReason.equals(this.getString(R.string.group_report_sq))) {
            reportType = 1;
        } else if (reportReason.equals(this.getString(R.string.group_report_sr))) {
            reportType = 2;
        } else if (reportReason.equals(this.getString(R.string.group_report_gg))) {
            reportType = 3;
        } else if (reportReason.equals(this.getString(R.string.group_report_fd))) {
            reportType = 4;
        } else if (reportReason.equals(this.getString(R.string.group_report_copy))) {
            reportType = 5;
        } else if (reportReason.equals(this.getString(R.string.group_report_bl))) {
            reportType = 6;
        } else if (reportReason.equals(this.getString(R.string.group_report_rsgj))) {
            reportType = 7;
        } else if (reportReason.equals(this.getString(R.string.group_report_jjzp))) {
            reportType = 8;
        }
        return reportType;
    }

    public final void updateSubmitState() {
        // The action is enabled only with at least one image and a chosen reason; otherwise it is
        // disabled and grey every time.
        if (selectedImages == null || selectedImages.isEmpty() || !readyToSubmit) {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        } else {
            // Only acts when the action is currently disabled, so repeated calls while it is
            // enabled change nothing.
            if (!toolbar.getRightAction().isEnabled()) {
                toolbar.getRightAction().setEnabled(true);
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
            }
        }
    }

    public final void submitReport() {
        // A missing reason shows a toast; with no images the method returns quietly, since the
        // button should already be disabled then.
        if (CommonUtils2.isBlank(reportReason)) {
            CxToast.makeText(GroupReportActivity.this, "请先选择您要举报的原因").show();
            return;
        }
        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }
        // Disabled at once so repeated taps cannot start a second compression while the first
        // runs.
        toolbar.getRightAction().setEnabled(false);
        LiveData<CallData<List<ReportItem>>> requestLiveData = compressImagesAsync(selectedImages);
        requestLiveData.observe(GroupReportActivity.this, new Observer<CallData<List<ReportItem>>>() {
            @Override
            public void onChanged(@Nullable CallData<List<ReportItem>> callData) {
                // A null or failed compression result calls updateSubmitState, which re-enables
                // the button when a reason and images are still present.
                if (callData != null && callData.isSuccess()) {

                    List<ReportItem> items = callData.getData();
                    MultipartBody multipartBody = buildRequestBody(items);
                    if (multipartBody == null) {
                        updateSubmitState();
                        return;
                    }
                    toolbar.getRightAction().setEnabled(false);
                    // The loading view stays visible until onSubmitResult hides it.
                    loadingView.setVisibility(View.VISIBLE);
                    final String groupUrl = "https://reports.example/";
                    // The form is posted through the report API created by RetrofitProvider, and
                    // the response is observed with this activity as lifecycle owner.
                    RetrofitProvider.createRetrofitMaybeToken(groupUrl, true)
                            .create(UserApi2.class).addReport(multipartBody)
                            .observe(GroupReportActivity.this, new Observer<Resource2<ResponseResult<String>>>() {
                                @Override
                                public void onChanged(@Nullable Resource2<ResponseResult<String>> result) {
                                    // Only successful responses go on to onSubmitResult; other
                                    // states are not acted on.
                                    if (result.isSuccess()) {
                                        onSubmitResult(result.data);
                                    }
                                }
                            });
                } else {
                    updateSubmitState();
                }
            }
        });
    }

    public final void onSubmitResult(ResponseResult<String> data) {
        // The loading view is hidden, the button re-enabled and every compressed file from this
        // request deleted before the outcome is checked.
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        if (tempImagePaths != null && !tempImagePaths.isEmpty()) {
            for (int i = 0; i < tempImagePaths.size(); i++) {
                File file = new File(tempImagePaths.get(i));
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        // A result of 1 shows the server message or a default, returns RESULT_OK and closes; any
        // other result shows the error message or a default and keeps the form open for another
        // try.
        if (data.getResult() == 1) {
            String msg = data.getMsg();
            if (CommonUtils2.isBlank(msg)) {
                msg = "举报成功";
            }
            CxToast.makeText(GroupReportActivity.this, msg).show();
            setResult(RESULT_OK);
            finish();
        } else {
            String errorMsg = data.getErrorMsg();
            if (CommonUtils2.isBlank(errorMsg)) {
                errorMsg = "举报失败";
            }
            CxToast.makeText(GroupReportActivity.this, errorMsg).show();
        }
    }

    // End 请求提交

    // Start 拍照

    public final void openCameraIfAllowed() {
        // At the limit only a toast is shown; otherwise the camera gets the remaining room, e.g. 9
        // - 4 = 5.
        if (selectedImages.size() >= maxImageCount) {
            CxToast.makeText(GroupReportActivity.this, "亲，您添加的图片数量已经达到限制了哦~").show();
        } else {
            openCamera(maxImageCount - selectedImages.size());
        }
    }

    public final void openCamera(int max) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(max);
        // While a voice call is active, the camera config carries a message that the camera screen
        // can show instead of capturing.
        if (VoiceCallManager.hasInstance()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        builder.withStatus(257);
        // The result returns through onActivityResult under REQUEST_CAMERA.
        JCameraActivity.startFromActivity(this, builder.build(), REQUEST_CAMERA);
    }
    // End 拍照

}
