/*
 * Lets the user pick one cloud-generated cover image, crop it, and return the cropped file path to
 * the caller. onCreate reads the intent extras, initView wires the toolbar and views, and initData
 * turns the passed CloudCoverBean into ImageCloudItem entries. The horizontal list and the large
 * preview share these entries through imageItems and selectedItem. The toolbar's right action
 * calls confirmCover, which downloads a remote image through Glide when needed and opens the
 * cropper with request code 203; onActivityResult answers that code by finishing with the crop
 * path. fetchCloudCover and loadCoverList build the same list over the network from a file's
 * status and its info.json.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.gartetor.to.TData;
import com.elnoren.mobile.group.bean.CloudCoverBean;
import com.elnoren.mobile.group.bean.ImageCloudItem;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.theartofdev.edmodo.cropper.CropImage;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.sso.HttpHelper;
import app.content.GsonHolder;
import com.bumptech.glide.request.target.Target;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.book.ThrottleGate;
import app.dalnetia.TokenManager;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 云封面选择
 */
@NBSInstrumented
public class SelectCloudCoverActivity extends BaseActivity implements View.OnClickListener {
    /**
     * URL prefix taken from the "thumbnails" extra; initData appends each image's relative path to
     * it, and it becomes "" when the bundle exists but lacks that key.
     */
    public String thumbnails;
    /**
     * Image count and file-name pattern from the "cloudCoverBean" extra; when it is null, initData
     * shows a toast and closes the screen.
     */
    public CloudCoverBean coverBean;
    public CToolbar toolbar;
    public View loadingView;
    /**
     * fetchCloudCover fills the three placeholders in order with the object id, the account puid
     * and a freshly fetched token.
     */
    public static String statusUrlFormat = "https://disk.example/apis/file/getFileStatus?objectId=%s&puid=%s&_token=%s";
    public TextView descView;
    public ImageView coverImage;
    public SwipeRecyclerView imageRecyclerView;
    public ImageSelectedCoverAdapter adapter;
    /**
     * Backing list handed to the adapter; initData and loadCoverList append to it and then call
     * notifyDataSetChanged so the list redraws.
     */
    public List<ImageCloudItem> imageItems = new ArrayList<>();
    /**
     * The item confirmCover crops; initData sets it to the first entry and each tap in the list
     * replaces it.
     */
    public ImageCloudItem selectedItem;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == SelectCloudCoverActivity.this.toolbar.getLeftAction()) {
                SelectCloudCoverActivity.this.onBackPressed();
            } else if (view == SelectCloudCoverActivity.this.toolbar.getRightAction()) {
                // When ThrottleGate reports the 500 ms gate as throttled, the tap is ignored and
                // confirmCover is not run.
                if (ThrottleGate.isThrottled(500L)) {
                    return;
                }
                confirmCover();
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 确认选择的封面
     */
    public final void confirmCover() {
        // Nothing happens until an item is selected and that item has a non-empty URL.
        if (selectedItem == null) {
            return;
        }

        String url = selectedItem.getImageUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A URL starting with "http", which includes "https", is downloaded to a file before
        // cropping; on success the item's URL is swapped for the local path, so a second confirm
        // takes the local branch below.
        if (url.startsWith("http") || url.startsWith("https")) {
            loadImageFromUrl(url);
            return;
        }
        Uri inputUri = Uri.fromFile(new File(url));
        ImageCropHelper.startCropWithWidth(this, inputUri.toString(),
                CreateSubjectActivity.aspectRatioX,
                CreateSubjectActivity.aspectRatioY,
                1,
                203);
    }

    /**
     * 获取资源的云封面
     */
    public void fetchCloudCover(final String objectId) {
        // An empty id returns before the spinner appears, so no request is made.
        if (TextUtils.isEmpty(objectId)) return;

        loadingView.setVisibility(View.VISIBLE);

        JobFactory.createBatchJob().submit(new BackgroundWork<TData<CloudObject>>() {
            @Override
            public TData<CloudObject> doInBackground() {
                try {
                    TData<CloudObject> result = null;
                    // The token, account and network work runs here off the UI thread; any
                    // exception hides the spinner and returns null, and onComplete treats null as
                    // a failed result.
                    String token = TokenManager.getInstance().fetchToken();
                    String puid = AccountManager.getInstance().getAccount().getPuid();
                    String url = String.format(statusUrlFormat, "" + objectId, puid, token);
                    String jsonString = HttpHelper.getText(url);
                    Type type = new TypeToken<TData<CloudObject>>() {
                    }.getType();
                    result = GsonHolder.gson().fromJson(jsonString, type);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    // This runs on the background thread, so the view is changed on the UI thread.
                    runOnUiThread(() -> loadingView.setVisibility(View.GONE));
                    return null;
                }
            }

        }).enqueue(new TaskCallback<TData<CloudObject>>() {

            @Override
            public void onComplete(TData<CloudObject> result) {
                // Only a result code of 1 with file data and a non-empty thumbnails value moves on
                // to loadCoverList; every other path hides the spinner and shows a toast.
                if (result != null && result.getResult() == 1) {
                    CloudObject object = result.getData();
                    if (object != null) {
                        String thumb = object.getThumbnails();
                        if (!TextUtils.isEmpty(thumb)) {
                            // Drops the final character of the thumbnails value to form the URL
                            // prefix, e.g. a 10-character value yields its first 9; a
                            // one-character value yields an empty prefix.
                            String prefix = thumb.substring(0, thumb.length() - 1);
                            loadCoverList(prefix);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            CxToast.makeText(SelectCloudCoverActivity.this, "暂无封面,请稍后再试").show();
                        }
                    } else {
                        //未获取到文件信息
                        CxToast.makeText(SelectCloudCoverActivity.this, "暂无封面,请稍后再试").show();
                        loadingView.setVisibility(View.GONE);
                    }
                } else {
                    // The server's own error message is shown when present, otherwise the generic
                    // no-cover text.
                    String errMsg = null;
                    if (result != null) {
                        errMsg = result.getErrorMsg();
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        CxToast.makeText(SelectCloudCoverActivity.this, errMsg).show();
                    } else {
                        CxToast.makeText(SelectCloudCoverActivity.this, "暂无封面,请稍后再试").show();
                    }
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(SelectCloudCoverActivity.this, "暂无封面,请稍后再试").show();
            }

        });
    }

    public final void loadImageFromUrl(String url) {
        // Skips the download when the activity is already destroyed, since the listener below
        // touches its views.
        if (ImageLoader2.isActivityDestroyed(SelectCloudCoverActivity.this)) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        RequestManager glide = Glide.with(this);
        // asFile makes Glide fetch the URL into a File rather than decode an image, and the
        // preload call at the end starts the request without any view target.
        RequestBuilder<File> builder = glide.asFile();
        RequestOptions opt = new RequestOptions();
        opt.dontAnimate().dontTransform();
        glide.applyDefaultRequestOptions(opt);
        builder.load(url);
        builder.listener(new RequestListener<File>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target,
                                        boolean isFirstResource) {
                // On failure the spinner hides and the toast asks for a retry; selectedItem keeps
                // its remote URL, so the next confirm downloads again. Returning false in both
                // callbacks leaves Glide's own result handling in place.
                loadingView.setVisibility(View.GONE);

                CxToast.makeText(SelectCloudCoverActivity.this, "下载失败,请点击重试").show();
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target,
                                           DataSource dataSource, boolean isFirstResource) {
                loadingView.setVisibility(View.GONE);
                // The cropper opens only for a file that exists; storing its path on the item
                // means showPreview and later confirms use the local copy.
                if (resource != null && resource.isFile() && resource.exists()) {
                    selectedItem.setImageUrl(resource.getAbsolutePath());
                    ImageCropHelper.startCropWithWidth(SelectCloudCoverActivity.this, Uri.fromFile(resource).toString(),
                            CreateSubjectActivity.aspectRatioX,
                            CreateSubjectActivity.aspectRatioY, 1,
                            203);
                }
                return false;
            }
        });

        builder.preload();
    }

    public void loadCoverList(final String url) {
        JobFactory.createBatchJob().submit(new BackgroundWork<CloudCoverBean>() {
            @Override
            public CloudCoverBean doInBackground() {
                try {
                    CloudCoverBean result = null;
                    // With prefix P, the description is read from P + "-orig/info.json", and the
                    // same P becomes the base of every item URL built in onComplete.
                    String itemUrl = url + "-orig/info.json";
                    String jsonString = HttpHelper.getText(itemUrl);
                    Type type = new TypeToken<CloudCoverBean>() {
                    }.getType();
                    result = GsonHolder.gson().fromJson(jsonString, type);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

        }).enqueue(new TaskCallback<CloudCoverBean>() {

            @Override
            public void onComplete(CloudCoverBean result) {
                // A null bean, from a failed download or parse, closes the screen; a bean with no
                // counts leaves the list empty and the confirm action hidden.
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    List<Integer> counts = result.getData();
                    String name = result.getFileNameFormat();
                    // Entry i, counted from 1, replaces "$index" in the name pattern: with pattern
                    // "c$index.jpg", entry 2 gets image P + "-orig/c2.jpg" and thumbnail P +
                    // "/c2.jpg". Only the size of the count list is used, not its values.
                    String originUrlFormat = String.format("-orig/%s", name);
                    String thumbnailsUrlFormat = String.format("/%s", name);

                    if (counts != null && !counts.isEmpty()) {
                        for (int i = 0; i < counts.size(); i++) {
                            ImageCloudItem ca = new ImageCloudItem();
                            String originUrl = originUrlFormat.replace("$index", "" + (i + 1));
                            ca.setImageUrl(url + originUrl);

                            String thumbUrl = thumbnailsUrlFormat.replace("$index", "" + (i + 1));
                            ca.setThumbnails(url + thumbUrl);
                            imageItems.add(ca);
                        }
                        if (imageItems != null && !imageItems.isEmpty()) {
                            showPreview(imageItems.get(0), coverImage);
                            adapter.notifyDataSetChanged();
                            // The hint text and confirm action appear only once at least one image
                            // exists.
                            descView.setVisibility(View.VISIBLE);
                            toolbar.getRightAction().setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    CxToast.makeText(SelectCloudCoverActivity.this, "暂无封面,请稍后再试").show();
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(SelectCloudCoverActivity.this, "暂无封面,请稍后再试").show();
                finish();
            }

        });
    }

    public final void initData() {
        adapter = new ImageSelectedCoverAdapter(SelectCloudCoverActivity.this, imageItems);
        adapter.setItemListener(new ImageSelectedCoverAdapter.ItemListener() {

            @Override
            public int getItemCount2() {
                return imageItems.size();
            }

            @Override
            public void onItemClick(int position, ImageCloudItem item) {
                // Records the tapped position on both the item and the adapter so the adapter can
                // mark it, then makes the item the one confirmCover will crop and shows it in the
                // large preview.
                item.setPosition(position);
                adapter.setSelectPosition(position);
                item.isSelected();
                selectedItem = item;
                showPreview(item, coverImage);
                adapter.notifyDataSetChanged();
            }
        });
        imageRecyclerView.setAdapter(adapter);

        // Builds URLs the same way as loadCoverList but with the thumbnails extra as prefix, and
        // also preselects the first item so confirm works without a tap.
        if (coverBean != null) {
            List<Integer> counts = coverBean.getData();
            String name = coverBean.getFileNameFormat();
            String originUrlFormat = String.format("-orig/%s", name);
            String thumbnailsUrlFormat = String.format("/%s", name);
            if (counts != null && !counts.isEmpty()) {
                for (int i = 0; i < counts.size(); i++) {
                    ImageCloudItem ca = new ImageCloudItem();
                    String originUrl = originUrlFormat.replace("$index", "" + (i + 1));
                    ca.setImageUrl(thumbnails + originUrl);

                    String thumbUrl = thumbnailsUrlFormat.replace("$index", "" + (i + 1));
                    ca.setThumbnails(thumbnails + thumbUrl);
                    imageItems.add(ca);
                }
                if (imageItems != null && !imageItems.isEmpty()) {
                    selectedItem = imageItems.get(0);
                    showPreview(imageItems.get(0), coverImage);
                    adapter.notifyDataSetChanged();
                    descView.setVisibility(View.VISIBLE);
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                }
            }
        } else {
            CxToast.makeText(SelectCloudCoverActivity.this, "暂无封面,请稍后再试").show();
            finish();
        }
    }

    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.top_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getString(R.string.topic_learning_cloud_cover));

        // The confirm action starts hidden; initData or loadCoverList shows it only when images
        // exist.
        toolbar.getRightAction().setText(getResources().getString(R.string.login_regist_next));
        toolbar.getRightAction().setEnabled(true);
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        toolbar.getRightAction().setVisibility(View.GONE);

        descView = findViewById(R.id.tv_textdesc);
        descView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.il_load);
        loadingView.setVisibility(View.GONE);

        coverImage = (ImageView) findViewById(R.id.iv_imageItem);
        coverImage.setOnClickListener(this);
        imageRecyclerView = (SwipeRecyclerView) findViewById(R.id.rv_images);
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    public final void showPreview(ImageCloudItem imageItem, ImageView ivImage) {
        String url = imageItem.getImageUrl();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (imageItem.getImageUrl().startsWith("file://")) {
                url = imageItem.getImageUrl();
            } else {
                url = "file://" + imageItem.getImageUrl();
            }
        }
        ImageLoader2.loadImage(this, url, ivImage, R.drawable.bg_img_default);
        ivImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop with request code 203 and result data is handled; the
        // scheme-specific part of the crop Uri goes back in the "cutImagePath" extra and the
        // screen closes, but an empty part leaves the screen open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 203 && data != null) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri dataUri = result.getUri();
                String cutImage = dataUri.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(cutImage)) {
                    Intent intentData = new Intent();
                    intentData.putExtra("cutImagePath", cutImage);
                    setResult(RESULT_OK, intentData);
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks, including those on the cover image, only report to the instrumentation agent and
        // trigger no action of their own.
        NBSActionInstrumentation.onClickEventEnter(v);
        v.getId();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing and lifecycle hooks bracket the super calls here and in the other lifecycle
        // overrides below.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBarStyle(getWindow(), Color.BLACK, false);
        setContentView(R.layout.activity_layout_select_cloudcover);

        // Extras must be read before initView and initData, which rely on thumbnails and
        // coverBean; with no extras at all coverBean stays null and initData closes the screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            thumbnails = bundle.getString("thumbnails", "");
            coverBean = bundle.getParcelable("cloudCoverBean");
        }
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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

}
